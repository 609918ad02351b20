package com.selvetix.group.ui.widget.debugview;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.R;

/**
 * The floating debug entry on a screen: a tap opens the debug screen. It sits on the window's
 * decor view, so the screen's own setContentView does not remove it.
 */
public class CorpDebugView {

    private final BaseCorpActivity activity;

    public CorpDebugView(BaseCorpActivity activity) {
        this.activity = activity;
    }

    public void showDebugView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View entry = LayoutInflater.from(activity).inflate(R.layout.view_corp_debug, decorView, false);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path must match the route registered with ARouter for the debug screen.
                ARouter.getInstance().build("/CorpDebug/DebugActivity").navigation(activity);
            }
        });
        // The decor view is a FrameLayout, which is why these LayoutParams carry the gravity:
        // right edge, middle height. Each call adds one more entry, and nothing here removes it.
        decorView.addView(entry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }
}
