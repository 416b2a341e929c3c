package com.cn.belrovio.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cn.belrovio.adapter.pager.BaseImagePagerAdapter;
import com.cn.belrovio.listener.MyOnPageChangeListener;
import com.cn.belrovio.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of images that turn by themselves every few seconds and go round: for n images the pager
 * holds n + 2 pages, [image n-1, image 0 .. image n-1, image 0], starts at page 1 and, once a
 * scroll settles on an end page, jumps to the real page of the same image. The built-in dot
 * indicator shows unless the banner style is 0.
 */
public class ImageBanner extends FrameLayout {
    private static final int DELAY = 3000;
    private final ViewPager viewPager;
    private final IndicatorPointView indicator;
    private List<String> images = new ArrayList<>();
    private boolean autoPlay = true;
    private int bannerStyle = 1;
    private OnBannerListener onBannerListener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            play(true);
        }
    };

    public ImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new IndicatorPointView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = DensityUtil.dip2px(context, 8);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int current = viewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE && (current == 0 || current == images.size() + 1)) {
                    viewPager.setCurrentItem(current == 0 ? images.size() : 1, false);
                }
            }
        });
    }

    public ImageBanner setImages(List<String> images) {
        this.images = images;
        return this;
    }

    /**
     * 0: no built-in indicator (the screen has its own).
     */
    public ImageBanner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    /**
     * Whether the pages turn by themselves; they do unless set false before start().
     */
    public ImageBanner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * A click on a page tells the listener the index of its image.
     */
    public ImageBanner setOnBannerListener(OnBannerListener onBannerListener) {
        this.onBannerListener = onBannerListener;
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Builds the pages from the images set last, on page 1, and starts turning them.
     */
    public ImageBanner start() {
        final List<String> pages = images;
        viewPager.setAdapter(new BaseImagePagerAdapter(getContext(), pages) {
            @Override
            public int getCount() {
                return pages.isEmpty() ? 0 : pages.size() + 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                final int index = (position - 1 + pages.size()) % pages.size();
                View view = super.getView(index, convertView, container);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerListener != null) onBannerListener.OnBannerClick(index);
                    }
                });
                return view;
            }
        });
        viewPager.setCurrentItem(1, false);
        viewPager.removeOnPageChangeListener(indicator);
        indicator.setVisibility(bannerStyle == 0 ? GONE : VISIBLE);
        if (bannerStyle != 0) indicator.setViewPager(images.size(), viewPager);
        play(true);
        return this;
    }

    private void play(boolean on) {
        removeCallbacks(turn);
        if (on && autoPlay && images.size() > 1) postDelayed(turn, DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            play(action != MotionEvent.ACTION_DOWN);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        play(false);
        super.onDetachedFromWindow();
    }
}
