/*
 * Scroll listener that calls onLoadMore when scrolling stops with the last item fully visible and
 * the latest scroll delta positive. onScrolled records the direction in a field, and
 * onScrollStateChanged reads it once the state turns idle.
 */
package com.selvetix.group.model.protocol;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView上啦刷新监听接口
 */

public abstract class RecyclerLoadMorelListener extends RecyclerView.OnScrollListener{

    private boolean isSlidingUpward=false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The RecyclerView must use a LinearLayoutManager or a subclass of it; any other layout
        // manager makes this cast throw.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当不滑动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 获取最后一个完全显示的ItemPosition
            int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            // With 20 items, a last completely visible position of 19 triggers loading, while 18
            // does not.
            int totalItemCount = manager.getItemCount();

            // 判断是否滑动到了最后一个Item，并且是向上滑动
            if (lastVisibleItem == (totalItemCount - 1) && isSlidingUpward) {
               //加载更多
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 大于0表示，正在向下滚动
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
