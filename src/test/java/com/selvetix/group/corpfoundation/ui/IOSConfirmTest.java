/*
 * Checks the IOSConfirm dialog built by its Builder. The shared builder sets a message and two
 * buttons whose listeners record the button name followed by the which value. createConfirm must
 * show the message and send each button to its own listener. createAlert must hide cancel_btn and
 * single_line, reach only the positive listener, and close itself when no listener was set.
 */
package com.selvetix.group.corpfoundation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selvetix.htkjtrip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IOSConfirmTest {

    private final List<String> clicks = new ArrayList<>();

    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so a confirm tap records
                // "ok-1".
                clicks.add(name + which);
            }
        };
    }

    private IOSConfirm.Builder builder() {
        // Each builder gets a fresh activity that has been set up, so dialogs from different calls
        // do not share a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new IOSConfirm.Builder(activity).setMessage("Pay now?")
                .setPositiveButton("OK", record("ok"))
                .setNegativeButton("Cancel", record("cancel"));
    }

    @Test
    public void confirmButtonsCallTheirListeners() {
        IOSConfirm confirm = builder().createConfirm();
        confirm.show();
        assertEquals("Pay now?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        confirm.findViewById(R.id.cancel_btn).performClick();
        // The entries follow the order of the taps: confirm, then cancel.
        assertEquals("[ok" + DialogInterface.BUTTON_POSITIVE + ", cancel" + DialogInterface.BUTTON_NEGATIVE + "]", clicks.toString());
    }

    @Test
    public void alertHasOneButtonAndDismissesWithoutListener() {
        IOSConfirm alert = builder().createAlert();
        alert.show();
        assertEquals(View.GONE, alert.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.single_line).getVisibility());
        alert.findViewById(R.id.confirm_btn).performClick();
        // Only one entry appears: the negative listener was set, but the alert hides its button.
        assertEquals("[ok" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This alert is built without setPositiveButton, so it tests closing when no listener is
        // given.
        IOSConfirm plain = new IOSConfirm.Builder(activity).setMessage("Done").createAlert();
        plain.show();
        assertTrue(plain.isShowing());
        plain.findViewById(R.id.confirm_btn).performClick();
        // A tap on confirm alone is expected to dismiss the alert.
        assertFalse(plain.isShowing());
    }
}
