/*
 * Describes one navigation request. navi says whether the frame is pushed, shown modally or shown
 * as a tab. The request also holds a backward flag, a bar model, the FrameInfo to load and an
 * index. When the site starts with "native", generateNativeHandler turns the request into a
 * synchronous LeomaInteractionBean that names a native scene.
 */
package com.selvetix.group.leoma.model;

import android.text.TextUtils;

import java.io.Serializable;

public class InitFrame implements Serializable {

    public static final int MODAL = 1;
    public static final int PUSH = 0;
    public static final int TAB = 2;

    private boolean backward;
    private NavigationBarModel bar;
    private FrameInfo frame;
    /**
     * Defaults to Integer.MAX_VALUE until setIndex is called.
     */
    private int index = Integer.MAX_VALUE;
    /**
     * Defaults to 0, which equals PUSH, so isPush is true until setNavi changes it.
     */
    private int navi;

    public LeomaInteractionBean generateNativeHandler() {
        String key = frame.getSite().split("//")[1];
        LeomaInteractionBean bean = new LeomaInteractionBean();
        bean.setHandler("NativeScene." + key);
        if (frame.getData() != null) {
            bean.setData(frame.getData().toString());
        }
        bean.setInterAction(LeomaInteractionBean.SyncJSCore);
        return bean;
    }

    public NavigationBarModel getBar() {
        return bar;
    }

    public FrameInfo getFrame() {
        return frame;
    }

    public int getIndex() {
        return index;
    }

    public int getNavi() {
        return navi;
    }

    public boolean isBackward() {
        return backward;
    }

    public boolean isModal() {
        return navi == MODAL;
    }

    /**
     * True only for a non-null frame whose site is non-empty and starts with "native".
     */
    public boolean isNavigateNativeScene() {
        if (frame != null) {
            String siteUrl = frame.getSite();
            if (!TextUtils.isEmpty(siteUrl) && siteUrl.startsWith("native")) {
                return true;
            }
        }
        return false;
    }

    public boolean isPush() {
        return navi == PUSH;
    }

    public boolean isTab() {
        return navi == TAB;
    }

    public void setBackward(boolean backward) {
        this.backward = backward;
    }

    public void setBar(NavigationBarModel bar) {
        this.bar = bar;
    }

    public void setFrame(FrameInfo frame) {
        this.frame = frame;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNavi(int navi) {
        this.navi = navi;
    }

    @Override
    public String toString() {
        return "InitFrame{" +
                "navi=" + navi +
                ", backward=" + backward +
                ", bar=" + bar +
                ", frame=" + frame +
                ", index=" + index +
                '}';
    }
}
