/* Stand-in for BaseRecyclerViewAdapterHelper's load-more footer (com.chad.library.adapter.base.loadmore.LoadMoreView). */
package com.chad.library.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The footer's layout with a loading view and an end view; the adapter shows one of them.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 4;

    public void convert(BaseViewHolder holder, int status) {
        boolean end = status == STATUS_END;
        holder.getView(getLoadingViewId()).setVisibility(end ? View.GONE : View.VISIBLE);
        holder.getView(getLoadEndViewId()).setVisibility(end ? View.VISIBLE : View.GONE);
    }

    public abstract @LayoutRes int getLayoutId();

    protected abstract @IdRes int getLoadingViewId();

    protected abstract @IdRes int getLoadEndViewId();
}
