/*
 * Shows a full-screen, swipeable set of pictures over the activity's content, one ImageView per
 * page, each loaded from its URL in the background. At most one viewer is on screen, held in the
 * static current field. showExhibitor, run on the main thread, removes any previous viewer, adds
 * the new one and animates it open from the given rectangle. hideExhibitor removes the viewer and
 * drops Leoma's PHOTO_GALLERY handler, and a tap on the backdrop or on any picture calls it.
 */
package com.selvetix.group.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.model.dto.ExhibitionObject;
import com.selvetix.group.model.dto.Rect;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.R;

import java.io.InputStream;
import java.net.URL;

/**
 * The picture viewer laid over the page for NativeScene.photo_gallery: the page's pictures, one a
 * page, opening from the place of the tapped one. A tap or BACK hides it, which frees the guarded
 * call for the next one.
 */
public class CorpPicExhibitionView extends FrameLayout {

    private static final String TAG = CorpPicExhibitionView.class.getSimpleName();

    /**
     * Lets showExhibitor and the picture loads reach the main thread from whatever thread calls
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The viewer on screen, or null; hideExhibitor touches views through it, so it must run on the
     * main thread.
     */
    private static CorpPicExhibitionView current;

    private CorpPicExhibitionView(Context context, ExhibitionObject object) {
        super(context);
        setId(R.id.pic_exhibition);
        setBackgroundColor(getResources().getColor(R.color.pic_exhibition_bg));
        LayoutInflater.from(context).inflate(R.layout.view_pic_exhibition, this, true);
        // A null picture list shows an empty pager instead of failing.
        final String[] images = object.getImages() == null ? new String[0] : object.getImages();
        final OnClickListener hideOnTap = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideExhibitor();
            }
        };
        setOnClickListener(hideOnTap);
        ViewPager pager = (ViewPager) findViewById(R.id.pic_exhibition_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(hideOnTap);
                // Each page starts blank and gets its bitmap when the background load finishes; a
                // page the pager creates again is loaded again.
                loadPicture(imageView, images[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the pages that exist.
        pager.setCurrentItem(object.getIndex());
    }

    public static void showExhibitor(final BaseCorpActivity activity, final ExhibitionObject object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second show replaces the viewer on screen instead of stacking a new one on
                // top.
                if (current != null) {
                    ((ViewGroup) current.getParent()).removeView(current);
                }
                current = new CorpPicExhibitionView(activity, object);
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Runs after addView, so getParent returns the content view, whose size is already
                // known.
                current.openFrom(object.getOffset());
            }
        });
    }

    public static void hideExhibitor() {
        if (current == null) {
            return;
        }
        ((ViewGroup) current.getParent()).removeView(current);
        current = null;
        Leoma.getInstance().removeHandlerFromMap(Leoma.PHOTO_GALLERY);
    }

    /**
     * Grows the viewer from the tapped picture's place (in pixels) to the whole screen. The viewer fills its parent,
     * which is laid out already, while the viewer itself is not yet.
     */
    private void openFrom(Rect offset) {
        View parent = (View) getParent();
        // With no offset or with any zero size, the viewer simply appears at full size with no
        // animation.
        if (offset == null || parent.getWidth() == 0 || parent.getHeight() == 0 || offset.getWidth() <= 0 || offset.getHeight() <= 0) {
            return;
        }
        // The pivot sits at the top-left corner, so scaling shrinks toward the same point that the
        // translation moves to the picture's left and top.
        setPivotX(0);
        setPivotY(0);
        setScaleX(offset.getWidth() / parent.getWidth());
        setScaleY(offset.getHeight() / parent.getHeight());
        setTranslationX(offset.getLeft());
        setTranslationY(offset.getTop());
        // Over 250 ms the scale returns to 1 and the shift to 0; a picture at left 100, top 300
        // starts the viewer's corner there.
        animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
    }

    private static void loadPicture(final ImageView imageView, final String url) {
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch runs in the task given to CorpTaskDispatcher.runBackGround; only
                    // the bitmap is posted back to the main thread, where views may be touched.
                    InputStream stream = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A failed load is only logged, and that page stays blank.
                    CorpLog.e(TAG, "loadPicture " + url, e);
                }
            }
        });
    }
}
