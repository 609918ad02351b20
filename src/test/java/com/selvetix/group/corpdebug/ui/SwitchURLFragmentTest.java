package com.selvetix.group.corpdebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.corpfoundation.base.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchURLFragmentTest {

    private DebugActivity activity;
    private SharedPreferences prefs;

    @Before
    public void openSwitchScreen() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Config.SWITCH_URLS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        View button = activity.findViewById(R.id.btn_switch_url);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button.getVisibility());
    }

    private void go(String text) {
        ((EditText) activity.findViewById(R.id.edit_tx)).setText(text);
        activity.findViewById(R.id.go_bt).performClick();
    }

    @Test
    public void goSwitchesToTypedUrl() {
        go("https://dev.corp-app.example:8443");
        assertEquals("https://dev.corp-app.example:8443/", prefs.getString(Config.CURRENT_URL_KEY, null));
        assertTrue(prefs.getStringSet(Config.SWITCH_URLS_KEY, null).contains("https://dev.corp-app.example:8443/"));
        assertEquals("https://dev.corp-app.example:8443/", Config.PROD_HOST);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goRefusesEmptyAndInvalidText() {
        go("");
        assertNull(ShadowToast.getLatestToast());
        go("dev.corp-app.example");
        assertEquals(activity.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(Config.CURRENT_URL_KEY, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappedRowBecomesCurrentUrl() {
        ListView list = activity.findViewById(R.id.listview);
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, 1);
        assertEquals(((TextView) row).getText().toString(), prefs.getString(Config.CURRENT_URL_KEY, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressCopiesOrDeletesRow() {
        ListView list = activity.findViewById(R.id.listview);
        int count = list.getAdapter().getCount();
        String url = ((TextView) list.getChildAt(0)).getText().toString();

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(prefs.getStringSet(Config.SWITCH_URLS_KEY, null).contains(url));
    }

    @Test
    public void lockIsPersistedBothWays() {
        Switch lock = activity.findViewById(R.id.lock_switch);
        TextView label = activity.findViewById(R.id.lock_tv);
        assertEquals(activity.getString(R.string.unlock_url), label.getText().toString());
        lock.setChecked(true);
        assertTrue(prefs.getBoolean(Config.KEY_LOCKURL, false));
        assertEquals(activity.getString(R.string.lock_url), label.getText().toString());
        lock.setChecked(false);
        assertFalse(prefs.getBoolean(Config.KEY_LOCKURL, true));
        assertEquals(activity.getString(R.string.unlock_url), label.getText().toString());
    }
}
