/*
 * Event that tells a loading view whether to show, after what delay and whether back is allowed;
 * the two-argument constructor allows back by default.
 */
package com.selvetix.group.model.event;

/**
 * @description 用于订正 gif loading 是否显示
 */
public class UpdateGifLoadingView {
    public boolean display;
    public long delay;

    public boolean couldBack;

    public UpdateGifLoadingView(boolean display, long delay) {
        this.display = display;
        this.delay = delay;
        this.couldBack = true;
    }

    public UpdateGifLoadingView(boolean display, long delay, boolean couldBack) {
        this.display = display;
        this.delay = delay;
        this.couldBack = couldBack;
    }
}
