/*
 * Reads contacts through the application's ContentResolver: one picked contact, or all contacts
 * with a number grouped into letter buckets of joined strings. Both paths strip spaces and dashes
 * from numbers and take each contact's email from one map built by getEmails, which keeps the
 * first address per contact id.
 */
package com.selvetix.group.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.model.dto.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the device's contacts.
 */
public class ContactUtil {

    /**
     * Separates the contacts in one entry of getFormatContactMap; each contact is written as
     * ContactBean.toString, name♀number♀email.
     */
    private static final String CONTACT_SEPARATOR = "\u2642";

    /**
     * The picked contact: id, name, its numbers (joined by ",") and its first email.
     */
    public static Contact getContactByUri(Uri uri) {
        ContentResolver resolver = CorpConfig.appContext.getContentResolver();
        Contact contact = new Contact();
        // A null cursor or an empty result gives an empty Contact; the finally block closes this
        // cursor before the later queries run.
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return contact;
        }
        try {
            if (!cursor.moveToFirst()) {
                return contact;
            }
            contact.setId(cursor.getString(0));
            contact.setName(cursor.getString(1));
        } finally {
            cursor.close();
        }
        List<String> numbers = new ArrayList<>();
        // Reads every number stored for this contact id.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contact.getId()}, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                numbers.add(formatNumber(phones.getString(0)));
            }
            phones.close();
        }
        // Numbers are joined with commas, so "555 01-23" and "555-0199" become "5550123,5550199";
        // no numbers gives an empty string.
        contact.setNumber(TextUtils.join(",", numbers));
        // Builds the email map of every contact just to look up this one; the email is null when
        // the contact has none.
        contact.setEmail(getEmails().get(contact.getId()));
        return contact;
    }

    /**
     * All contacts with a number, grouped by the first letter of their sort key ("#" when it is
     * not a letter); each group holds its contacts separated by CONTACT_SEPARATOR.
     */
    public static Map<String, StringBuilder> getFormatContactMap() {
        // A TreeMap keeps the keys sorted, and "#" sorts before "A", so the non-letter group comes
        // first.
        Map<String, StringBuilder> contactMap = new TreeMap<>();
        // Rows come ordered by sort key, so contacts inside each group follow that order too.
        Cursor phones = CorpConfig.appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        if (phones == null) {
            return contactMap;
        }
        Map<String, String> emails = getEmails();
        List<Contact> added = new ArrayList<>();
        try {
            while (phones.moveToNext()) {
                Contact contact = new Contact();
                contact.setId(phones.getString(0));
                contact.setName(phones.getString(1));
                contact.setNumber(formatNumber(phones.getString(2)));
                contact.setEmail(emails.get(contact.getId()));
                contact.setSortKey(sortLetter(phones.getString(3), contact.getName()));
                // Rows without a number, and contacts equal by Contact.equals to one already
                // added, are skipped; contains scans the list, so this check grows with the number
                // of contacts.
                if (TextUtils.isEmpty(contact.getNumber()) || added.contains(contact)) {
                    continue;
                }
                added.add(contact);
                StringBuilder group = contactMap.get(contact.getSortKey());
                if (group == null) {
                    group = new StringBuilder();
                    contactMap.put(contact.getSortKey(), group);
                } else {
                    // Only later contacts in a group get a separator in front, so a group of A and
                    // B reads A, separator, B.
                    group.append(CONTACT_SEPARATOR);
                }
                group.append(contact.toString());
            }
        } finally {
            phones.close();
        }
        return contactMap;
    }

    private static Map<String, String> getEmails() {
        Map<String, String> emails = new HashMap<>();
        Cursor cursor = CorpConfig.appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Keeps the first address found for each contact id; later ones are ignored.
                if (!emails.containsKey(cursor.getString(0))) {
                    emails.put(cursor.getString(0), cursor.getString(1));
                }
            }
            cursor.close();
        }
        return emails;
    }

    private static String formatNumber(String number) {
        // Removes whitespace and hyphens; null becomes empty, which makes getFormatContactMap skip
        // the row.
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    private static String sortLetter(String sortKey, String name) {
        // Uses the name when the sort key is empty, and "#" when both are empty.
        String key = TextUtils.isEmpty(sortKey) ? name : sortKey;
        if (TextUtils.isEmpty(key)) {
            return "#";
        }
        String letter = key.substring(0, 1).toUpperCase(Locale.US);
        // Takes the first character in upper case, so "zhang" gives "Z" and "3rd" gives "#".
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
