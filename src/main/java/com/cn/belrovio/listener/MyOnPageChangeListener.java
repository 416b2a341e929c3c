package com.cn.belrovio.listener;

import android.support.v4.view.ViewPager;

/**
 * An OnPageChangeListener that does nothing: override the callbacks needed.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
