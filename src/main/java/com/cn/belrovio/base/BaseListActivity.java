/*
 * Provides a base activity that shows a pull-to-refresh, paged list of D items under a title bar.
 * Every setContentView overload runs initViews, which finds the views by id and wires the swipe
 * layout, RecyclerView and the subclass's adapter to this class's listeners. Subclasses fetch
 * pages in getServerData, report the count with setTotalPages and hand each page to
 * addCurPageData. mPageIndex is shared by onPostCreate, onRefresh, onLoadMoreRequested and
 * addCurPageData.
 */
package com.cn.belrovio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.altara.R;
import com.cn.altara.custom.view.CommonLoadMoreView;
import com.cn.altara.custom.view.TitleView;

import java.util.List;

public abstract class BaseListActivity<D> extends BaseActivity implements BaseQuickAdapter.OnItemClickListener
        , BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.OnItemChildClickListener {
    private TitleView mTitleView;
    private View emptyView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseAdapter<D> mAdapter;
    /**
     * Starts at 1, so with mPageIndex already 2 after the first request, load-more ends until
     * setTotalPages reports more pages.
     */
    protected int mTotalPages = 1;
    /**
     * Next page to request, counted from 1; it is incremented only after getServerData returns.
     */
    protected int mPageIndex = 1;

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * 设置中间文字
     */
    public void setCenterText(String centerText) {
        mTitleView.setCenterText(centerText);
    }

    /**
     * 设置右边文字颜色
     */
    public void setRightTextColor(int textColor) {
        mTitleView.setRightTextColor(textColor);
    }

    /**
     * 设置右边文字
     */
    public void setRightText(String rightText) {
        mTitleView.setRightText(rightText);
    }

    /**
     * 设置右边文字点击监听
     */
    public void setOnRightTextClickListener(View.OnClickListener onClickListener) {
        mTitleView.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边文字
     */
    public void setRightText(String rightText, View.OnClickListener onclickListener) {
        mTitleView.setRightText(rightText, onclickListener);
    }

    /**
     * 设置右边文字
     */
    public void setRightText(int rightTextColor, String rightText, View.OnClickListener onclickListener) {
        mTitleView.setRightText(rightTextColor, rightText, onclickListener);
    }

    /**
     * 设置右边图标
     */
    public void setRightImageRes(int imageRes) {
        mTitleView.setRightImageRes(imageRes);
    }

    /**
     * 设置右边图标监听
     */
    public void setOnRightImageClickListener(View.OnClickListener onClickListener) {
        mTitleView.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边图标
     */
    public void setRightImage(int rightImageRes, View.OnClickListener onclickListener) {
        mTitleView.setRightImage(rightImageRes, onclickListener);
    }

    /**
     * 是否使用统一布局
     */
    protected boolean useBaseListLayout() {
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // initViews must run after the layout is set so findViewById can see its views; each
        // overload does this.
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }


    /**
     * The layout must contain swipe_layout and recycler_view, which are used without null checks;
     * without ll_empty the empty-view toggles do nothing.
     */
    private void initViews() {
        emptyView = findViewById(R.id.ll_empty);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(initLayoutManager());
        mAdapter = getAdapter();
        if (mAdapter != null) {
            View headerView = initHeaderView();
            if (headerView != null) {
                mAdapter.addHeaderView(headerView);
            }
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemChildClickListener(this);
            // Returning null from initLoadMoreView keeps the adapter's own load-more footer.
            LoadMoreView mLoadMoreView = initLoadMoreView();
            if (mLoadMoreView != null) {
                mAdapter.setLoadMoreView(mLoadMoreView);
            }
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning false from useBaseListLayout must call setContentView itself with a
        // layout holding the same ids.
        if (useBaseListLayout())
            setContentView(R.layout.layout_base_activity_list);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requested in onPostCreate so initViews has already run when getServerData is called.
        getServerData();
        mPageIndex++;
    }

    protected LoadMoreView initLoadMoreView() {
        return new CommonLoadMoreView();
    }

    protected View initHeaderView() {
        return null;
    }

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
     * Any count other than 0, negatives included, hides the empty view.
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
     * Reads mPageIndex as it is when called, so data replaces the list only if this runs before
     * the increment that follows getServerData. Load-more ends once mPageIndex exceeds
     * mTotalPages, e.g. index 3 with 2 pages.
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
            mAdapter.loadMoreEnd();
        } else {
            //防止未手动调用该方法导致enableLoadMore一直都是false
            mAdapter.setEnableLoadMore(true);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Posting defers the check to the RecyclerView's message queue, so it runs after the
        // adapter callback returns.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // With 2 pages and index 2, page 2 is requested and the index becomes 3; the next
                // request ends load-more.
                if (mPageIndex <= mTotalPages) {
                    getServerData();
                    mPageIndex++;
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        });
    }

    /**
     * Load-more is disabled first so clearing the list cannot trigger a load-more request.
     * mPageIndex is set back to 1 and, as in onPostCreate, moves on once page 1 is requested.
     */
    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mAdapter.setNewData(null);
        mPageIndex = 1;
        getServerData();
        mPageIndex++;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Casts the clicked item to D and forwards it to the typed overload, which does nothing
        // unless overridden.
        onItemClick(adapter, (D) adapter.getItem(position), position);
    }

    public void onItemClick(BaseQuickAdapter adapter, D item, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
