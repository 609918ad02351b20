/*
 * Checks that PermissionUtil.requestPermissions passes the user's answer to an
 * IPermissionCallBack. Robolectric's shadow activity supplies the last permission request and
 * feeds result codes back into it. The callback records each answer as the granted flag followed
 * by the list it was given, so the expected lists spell out both.
 */
package com.selvetix.group.corpfoundation.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private final List<String> answers = new ArrayList<>();

    private final IPermissionCallBack callBack = new IPermissionCallBack() {
        @Override
        public void onPermissionsGranted(boolean granted, List<String> permissions) {
            answers.add(granted + " " + permissions);
        }
    };

    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    /**
     * Asserts that exactly the two permissions were requested, in order, then replays the given
     * results with the request's own code.
     */
    private void answer(FragmentActivity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(CONTACTS), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void theUsersAnswerReachesTheCallback() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PermissionUtil.requestPermissions(activity, callBack, new RationaleType[]{RationaleType.CONTACTS}, CONTACTS);
        // One grant and one denial are expected to give "false" with only the denied phone-state
        // permission listed.
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // one request at a time per screen, as the system allows
        activity = Robolectric.setupActivity(FragmentActivity.class);
        PermissionUtil.requestPermissions(activity, callBack, new RationaleType[]{RationaleType.CONTACTS}, CONTACTS);
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // Two grants give "true" with both permissions; the answers keep the order of the
        // requests.
        assertEquals(Arrays.asList("false [" + CONTACTS[1] + "]", "true " + Arrays.asList(CONTACTS)), answers);
    }

    @Test
    public void permissionsAlreadyGrantedAreAnsweredAtOnce() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // When everything is granted beforehand, the callback must answer during
        // requestPermissions itself, with no result replayed, and only one entry is expected.
        shadowOf(activity.getApplication()).grantPermissions(CONTACTS);
        PermissionUtil.requestPermissions(activity, callBack, new RationaleType[]{RationaleType.CONTACTS}, CONTACTS);
        assertEquals(Arrays.asList("true " + Arrays.asList(CONTACTS)), answers);
    }
}
