package com.cn.belrovio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager whose side pages show beside it (its parent does not clip them). A tap on a side
 * page, also one its parent forwards from outside the pager's bounds, turns to that page.
 */
public class ClipViewPager extends ViewPager {
    private float downX;

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                && Math.abs(ev.getRawX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int pages = (int) Math.floor((ev.getRawX() - location[0]) / (getWidth() + getPageMargin()));
            if (pages != 0) {
                setCurrentItem(getCurrentItem() + pages);
            }
        }
        return super.onTouchEvent(ev);
    }
}
