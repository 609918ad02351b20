/*
 * Forwards a launch URI to the matching ARouter route and closes itself. With no URI, it finishes
 * at once. It finishes on both onArrival and onLost, so a failed route does not leave this blank
 * screen open. Back exits the whole app through ActivityUtils.exitApp instead of just closing this
 * screen.
 */
package com.selvetix.group.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.util.ActivityUtils;
import com.selvetix.htkjtrip.R;

/**
 * extension of {@linkplain BaseCorpActivity}
 */

public class SplashActivity extends BaseCorpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        Uri uriData = getIntent().getData();
        if (uriData != null) {
            // The route is resolved from the URI itself, so any path ARouter knows can be opened
            // here.
            ARouter.getInstance().build(uriData)
                    .navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }

                        @Override
                        public void onLost(Postcard postcard) {
                            // Runs the default lost-route handling, then finishes so the screen
                            // does not stay open when no route matches.
                            super.onLost(postcard);
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back closes the app via ActivityUtils.exitApp rather than finishing only this
                // screen.
                ActivityUtils.exitApp(SplashActivity.this);
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }
}
