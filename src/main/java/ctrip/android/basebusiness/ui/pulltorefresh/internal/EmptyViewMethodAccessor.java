/*
 * Declares two methods for attaching an empty-state view, one internal and one public.
 */
package ctrip.android.basebusiness.ui.pulltorefresh.internal;

import android.view.View;

/**
 * 空视图切换功能
 *
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
