package com.cn.altara.custom.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cn.altara.R;

/**
 * Footer of the list screens: a spinner while the next page loads, "没有更多了" after the last.
 */
public class CommonLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.layout_load_more_common;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_load_more_loading;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_more_end;
    }
}
