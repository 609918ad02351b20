// The device's contacts for the start command and the tests (the device's part, not the app's): the ContactsContract
// tables the app reads, held in an in-memory database; a CONTACT host action inserts one contact.
package com.selvetix.group.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    /**
     * Codes 0 to 3 pick the contacts table, one contact by id, the phones view and the emails
     * view; any other URI gives NO_MATCH.
     */
    private static final UriMatcher TABLES = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        TABLES.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        TABLES.addURI(ContactsContract.AUTHORITY, "contacts/#", 1);
        TABLES.addURI(ContactsContract.AUTHORITY, "data/phones", 2);
        TABLES.addURI(ContactsContract.AUTHORITY, "data/emails", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so contacts last only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT)");
        // One row per phone number or email, told apart by kind, with the value in data1.
        db.execSQL("CREATE TABLE data (contact_id INTEGER, kind TEXT, data1 TEXT)");
        // Joins each phone row to its contact so display_name and sort_key come with the number.
        db.execSQL("CREATE VIEW phones AS SELECT contact_id, display_name, data1, sort_key FROM data"
                + " JOIN contacts ON contacts._id = contact_id WHERE kind = 'phone'");
        db.execSQL("CREATE VIEW emails AS SELECT contact_id, data1 FROM data WHERE kind = 'email'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (TABLES.match(uri)) {
            case 0:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case 1:
                // One contact's row: the id comes from the URI's last segment, and the caller's
                // selection and sort order are ignored.
                return db.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            case 2:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case 3:
                return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                // Unmatched URIs give no cursor.
                return null;
        }
    }

    /** A new contact from display_name, number and email (either may be missing). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", values.getAsString("display_name"));
        // sort_key copies the display name.
        contact.put("sort_key", values.getAsString("display_name"));
        long id = db.insert("contacts", null, contact);
        for (String kind : new String[]{"phone", "email"}) {
            // The phone row reads the number key and the email row the email key; a missing key
            // adds no row. Example: on an empty database, display_name Ann with only number 123
            // gives contact 1, one phone row, and a returned URI ending in /1.
            String value = values.getAsString(kind.equals("phone") ? "number" : "email");
            if (value != null) {
                ContentValues data = new ContentValues();
                data.put("contact_id", id);
                data.put("kind", kind);
                data.put("data1", value);
                db.insert("data", null, data);
            }
        }
        // ContactsContract.Contacts.CONTENT_URI with the new contact's id appended.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed; like update, it reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
