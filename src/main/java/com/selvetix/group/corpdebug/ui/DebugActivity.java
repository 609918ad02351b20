/*
 * Hosts the server URL switcher. Tapping the switch-URL button puts a new SwitchURLFragment into
 * frame_content and hides the button, so the screen can no longer stack a second copy over the
 * first. The activity is registered under an ARouter path.
 */
package com.selvetix.group.corpdebug.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ctrip.ct.corpdebug.R;

@Route(path = "/CorpDebug/DebugActivity")
public class DebugActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        Button button = (Button) findViewById(R.id.btn_switch_url);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchURLFragment fragment = new SwitchURLFragment();
                // Each tap builds a new fragment, and replace() removes whatever already sits in
                // frame_content.
                DebugActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
                // Hiding the tapped button keeps a second tap from adding the fragment again.
                view.setVisibility(View.GONE);
            }
        });

    }

}
