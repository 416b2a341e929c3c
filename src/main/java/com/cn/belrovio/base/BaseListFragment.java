/*
 * Provides a base fragment with a pull-to-refresh, paged list of D items in a layout it always
 * inflates itself. onViewCreated finds the swipe layout, RecyclerView and optional empty view,
 * attaches the subclass's adapter with this fragment as its listener, and requests the first page
 * through getServerData. Subclasses report the page count through setTotalPages and pass each
 * loaded page to addCurPageData, while onRefresh and onLoadMoreRequested move the shared
 * mPageIndex.
 */
package com.cn.belrovio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.utils.LogUtils;
import com.cn.altara.R;
import com.cn.altara.custom.view.CommonLoadMoreView;

import java.util.List;

public abstract class BaseListFragment<D> extends BaseFragment implements BaseQuickAdapter.OnItemClickListener
        , BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.OnItemChildClickListener {
    private View emptyView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseAdapter<D> mAdapter;
    /**
     * Starts at 0, so until setTotalPages reports a count every load-more request ends at once.
     */
    protected int mTotalPages = 0;
    protected int mPageIndex = 1;

    /**
     * Requires getAdapter to have returned a non-null adapter.
     */
    protected D getItemData(int position) {
        return mAdapter.getItem(position);
    }

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(baseActivity);
    }

    /**
     * Final so every subclass uses layout_base_list, which must hold swipe_layout and
     * recycler_view since onViewCreated uses them without null checks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(initLayoutManager());
        emptyView = view.findViewById(R.id.ll_empty);
        // A null adapter skips all adapter setup, but getServerData is still called below.
        mAdapter = getAdapter();
        if (mAdapter != null) {
            View headerView = initHeaderView();
            if (headerView != null) {
                mAdapter.addHeaderView(headerView);
            }
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemChildClickListener(this);
            LoadMoreView mLoadMoreView = initLoadMoreView();
            if (mLoadMoreView != null) {
                mAdapter.setLoadMoreView(mLoadMoreView);
            }
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
        }
        getServerData();
        // mPageIndex moves from 1 to 2 only after getServerData returns.
        mPageIndex++;
    }

    protected LoadMoreView initLoadMoreView() {
        return new CommonLoadMoreView();
    }

    protected View initHeaderView() {
        return null;
    }

    /**
     * Does nothing when the layout has no ll_empty; visibility is checked first so repeated calls
     * change nothing.
     */
    protected void hideEmptyView() {
        if (emptyView == null) return;
        if (emptyView.getVisibility() != View.GONE) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.getVisibility() != View.VISIBLE) {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        if (emptyView == null) return;
        if (emptyView.getVisibility() != View.VISIBLE) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.getVisibility() != View.GONE) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 shows the empty view; any other count, negatives included, shows the list.
     */
    protected void setTotalPages(int totalPage) {
        this.mTotalPages = totalPage;
        if (this.mTotalPages == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    protected abstract BaseAdapter<D> getAdapter();

    protected abstract void getServerData();

    /**
     * Page 1 replaces the contents; later pages are appended. When mPageIndex has passed
     * mTotalPages, it is clamped back, e.g. 5 becomes 3 with 3 pages, and load-more ends.
     * With 0 pages the index is left unchanged.
     */
    protected void addCurPageData(List<D> data) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (mPageIndex == 1) {
            mAdapter.setNewData(data);
        } else {
            mAdapter.addData(data);
        }
        mAdapter.loadMoreComplete();
        if (mPageIndex > mTotalPages) {
            if (mTotalPages > 0) {
                mPageIndex = mTotalPages;
            }
            mAdapter.loadMoreEnd();
        } else {
            //防止未手动调用该方法导致enableLoadMore一直都是false
            mAdapter.setEnableLoadMore(true);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        LogUtils.e("onLoadMoreRequested: " + mPageIndex);
        // Posted to the RecyclerView's queue so the check runs after the adapter callback returns.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mPageIndex <= mTotalPages) {
                    getServerData();
                    mPageIndex++;
                    // Ends load-more as soon as the last page is requested: with 3 pages and index
                    // 3, page 3 is requested and the index becomes 4.
                    if (mPageIndex > mTotalPages) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        });
    }

    /**
     * Disables load-more before clearing, and requests page 1 again as onViewCreated does.
     */
    @Override
    public void onRefresh() {
        LogUtils.e("onRefresh: " + mPageIndex);
        mAdapter.setEnableLoadMore(false);
        mAdapter.setNewData(null);
        mPageIndex = 1;
        getServerData();
        mPageIndex++;
    }

    /**
     * Default click handlers do nothing; subclasses override them.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
