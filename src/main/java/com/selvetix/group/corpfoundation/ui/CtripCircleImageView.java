/*
 * Clips the view's drawing to a centred circle before ImageView draws, so a non-square view shows
 * a circle whose diameter is its shorter side.
 */
package com.selvetix.group.corpfoundation.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the largest circle that fits.
 */
public class CtripCircleImageView extends ImageView {
    private final Path mClipPath = new Path();

    public CtripCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw because the size can change: 200 by 100 gives a circle
        // at (100, 50) with radius 50. The background is drawn before onDraw, so it is not
        // clipped.
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
