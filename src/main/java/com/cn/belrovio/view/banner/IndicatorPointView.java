/*
 * A horizontal row of dot images for a ViewPager. setViewPager stores the page count and the
 * pager, rebuilds the dots with the first one selected, and registers this view as a page
 * listener. onPageSelected maps pager positions to dots with an offset of one. With count 3,
 * position 1 gives dot 0, position 0 gives dot 2 and position 4 gives dot 0. setViewPager must run
 * before any page change, because the dot list is null until then.
 */
package com.cn.belrovio.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.belrovio.utils.DensityUtil;
import com.cn.altara.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorPointView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int count = 0;
    private List<ImageView> indicatorImages;
    private ViewPager mViewPager;
    /**
     * Starts at 1 because position 1 maps to dot 0, the dot createIndicator draws as selected.
     */
    private int lastPosition = 1;
    private int selectedResId, unselectedResId;
    private Context mContext;

    public IndicatorPointView(Context context) {
        this(context, null);
    }

    public IndicatorPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorPointView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        selectedResId = R.drawable.icon_point_select;
        unselectedResId = R.drawable.icon_point_unselect;
    }

    private void createIndicator() {
        indicatorImages = new ArrayList<>();
        // The old dots are cleared first, so calling setViewPager again does not stack up a second
        // row.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each dot is a 6dp square with 2dp of margin on each side, so neighbouring dots sit
            // 4dp apart.
            LayoutParams params = new LayoutParams(DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 6));
            params.leftMargin = DensityUtil.dip2px(mContext, 2);
            params.rightMargin = DensityUtil.dip2px(mContext, 2);
            if (i == 0) {
                imageView.setImageResource(selectedResId);
            } else {
                imageView.setImageResource(unselectedResId);
            }
            addView(imageView, params);
            indicatorImages.add(imageView);
        }
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
    }

    public void setViewPager(int count, ViewPager viewPager) {
        this.count = count;
        mViewPager = viewPager;
        createIndicator();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The previous dot is turned off before the new one is turned on. If both map to the same
        // dot, it ends up selected.
        indicatorImages.get((this.lastPosition - 1 + count) % count).setImageResource(unselectedResId);
        indicatorImages.get((position - 1 + count) % count).setImageResource(selectedResId);
        this.lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
