/*
 * Hosts four order-list tabs in a ViewPager, each an OrderListFragment that gets its tab index
 * under "key_id". The starting tab comes from the intent, and both header clicks and swipes go
 * through setCurSelection, which highlights one header and moves the pager to that page.
 */
package com.cn.altara.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;

public class OrderListActivity extends BaseActivity {

    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.view_divider_1)
    View viewDivider1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.view_divider_2)
    View viewDivider2;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.view_divider_3)
    View viewDivider3;
    @BindView(R.id.tv_4)
    TextView tv4;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.view_divider_4)
    View viewDivider4;
    /**
     * Selected tab, 0 to 3, read from the intent extra "key_id" and applied at the end of
     * onCreate.
     */
    private int curIndex = 0;

    @Override
    protected void initIntentData(Bundle bundle) {
        curIndex = bundle.getInt("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        // A limit of 4 with four pages keeps every page in memory, so none is torn down while
        // swiping between tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The tab position becomes the fragment's argument, which is how each page knows
                // which list to show.
                OrderListFragment fragment = new OrderListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        // Swipes update the header highlight through the same method that header clicks use.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurSelection(position);
            }
        });
        // Applies the intent's starting tab to both the headers and the pager.
        setCurSelection(curIndex);
        viewPager.setCurrentItem(curIndex);
    }

    @Override
    @OnClick({R.id.rl_order_all, R.id.rl_order_confirm, R.id.rl_order_ing, R.id.rl_order_refund})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_order_all:
                setCurSelection(0);
                break;
            case R.id.rl_order_confirm:
                setCurSelection(1);
                break;
            case R.id.rl_order_ing:
                setCurSelection(2);
                break;
            case R.id.rl_order_refund:
                setCurSelection(3);
                break;
        }
    }

    /**
     * Jumps back to the first tab and resets curIndex; it is public so code outside this activity
     * can call it.
     */
    public void setAllOrderPage() {
        curIndex = 0;
        setCurSelection(0);
        viewPager.setCurrentItem(0);
    }

    /**
     * One header is enabled and one underline shown for a position from 0 to 3; any other value
     * leaves all four off. The pager is moved too, so header clicks change the page.
     */
    private void setCurSelection(int position) {
        viewDivider1.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tv1.setEnabled(position == 0);
        viewDivider2.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        tv2.setEnabled(position == 1);
        viewDivider3.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        tv3.setEnabled(position == 2);
        viewDivider4.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        tv4.setEnabled(position == 3);
        viewPager.setCurrentItem(position);
    }

    /**
     * Every close, by back press or finish call, reports RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
