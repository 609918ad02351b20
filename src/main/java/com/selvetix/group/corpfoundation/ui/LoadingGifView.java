/*
 * A full-size overlay in the loading mask colour holding the view_loading_gif layout, created
 * hidden. showLoading and hideLoading only switch its visibility, so the owner must add it to a
 * parent.
 */
package com.selvetix.group.corpfoundation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvetix.htkjtrip.R;

/**
 * The loading overlay a page shows over itself while it loads; it fills its parent.
 */
public class LoadingGifView extends FrameLayout {

    public LoadingGifView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.loading_mask));
        LayoutInflater.from(context).inflate(R.layout.view_loading_gif, this, true);
        // GONE rather than INVISIBLE, so the overlay takes no part in layout until it is shown.
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }
}
