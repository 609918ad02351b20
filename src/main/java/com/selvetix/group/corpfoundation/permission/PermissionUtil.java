/*
 * Checks which of the requested permissions are missing and, if any are, adds a UI-less
 * PermissionFragment to the activity and asks through it. The fragment holds the callback and the
 * full list until the result arrives, then removes itself and answers once. The outcome comes
 * synchronously when nothing is missing or the activity cannot host the fragment, and otherwise
 * later on the main thread.
 */
package com.selvetix.group.corpfoundation.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for permissions and hands the answer to the callback. The answer comes back to a
 * headless fragment added to the activity for the request, so no activity has to pass it on.
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "PermissionUtil";

    /**
     * onRequestPermissionsResult checks this code, so results for other requests are ignored.
     */
    private static final int REQUEST_CODE = 77;

    public static void requestPermissions(final Activity activity, final IPermissionCallBack callBack,
                                          RationaleType[] rationaleTypes, final String[] permissions) {
        final List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            // When everything is already granted, the callback runs at once on the caller's thread
            // with the full list, and no fragment is added.
            callBack.onPermissionsGranted(true, Arrays.asList(permissions));
            return;
        }
        // Only a support FragmentActivity can host the fragment. For any other activity, or one
        // that is finishing, the missing permissions are reported as refused without asking.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            callBack.onPermissionsGranted(false, denied);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionFragment fragment = new PermissionFragment();
                fragment.callBack = callBack;
                fragment.permissions = permissions;
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                // Only the missing permissions are asked for: requesting CAMERA and LOCATION with
                // CAMERA already held asks for LOCATION alone.
                fragment.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
            }
        });
    }

    private static List<String> deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static class PermissionFragment extends Fragment {

        IPermissionCallBack callBack;

        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // callBack is a plain field that is not kept across recreation, so a restored fragment
            // has none.
            if (callBack == null) {
                // recreated by the system without its request: nothing to answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
            // Other request codes and a cleared callback are ignored, so the answer goes out at
            // most once.
            if (requestCode != REQUEST_CODE || callBack == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            if (requested.length == 0) {
                // the request was interrupted: nothing was granted
                denied.addAll(Arrays.asList(permissions));
            }
            for (int i = 0; i < requested.length; i++) {
                // A missing result entry counts as refused, so a short grantResults array cannot
                // make a permission look granted.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(requested[i]);
                }
            }
            IPermissionCallBack answer = callBack;
            // The callback is cleared before removal and answering, so a second delivery stops at
            // the check above.
            callBack = null;
            // The manager is null once the fragment is detached, and removal is skipped then.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // On success the full requested list is reported, including permissions held before:
            // CAMERA held and LOCATION now granted gives (true, [CAMERA, LOCATION]).
            answer.onPermissionsGranted(denied.isEmpty(), denied.isEmpty() ? Arrays.asList(permissions) : denied);
        }
    }
}
