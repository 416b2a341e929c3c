/*
 * Onboarding pager that shows four guide images and leads on to MainActivity. The start button
 * becomes visible only once the pager has settled on the last page, and it is hidden again as soon
 * as a swipe starts. Tapping close or start opens MainActivity and saves
 * "key_has_show_splash_guide" as true.
 */
package com.cn.altara.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.belrovio.adapter.pager.BasePagerAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.MyOnPageChangeListener;
import com.cn.altara.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private List<View> imageViewList;
    private ViewPager mViewPager;
    private View btvStart;

    /**
     * 获取引导图片数组
     */
    private int[] getImageResIDs() {
        // The array order is the page order, and its length sets the page count that both
        // listeners read through imageViewList.
        return new int[]{R.drawable.bg_guide_1,
                R.drawable.bg_guide_2,
                R.drawable.bg_guide_3,
                R.drawable.bg_guide_4};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        btvStart = findViewById(R.id.btv_start);

        findViewById(R.id.iv_close).setOnClickListener(this);
        btvStart.setOnClickListener(this);

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imageViewList = new ArrayList<>();

        int[] imageResIDs = getImageResIDs();
        for (int anImageResIDs : imageResIDs) {
            ImageView iv = new ImageView(this);
            // The image is set as a background, so it stretches to fill the page.
            iv.setBackgroundResource(anImageResIDs);
            imageViewList.add(iv);
        }
        mViewPager.setAdapter(new BasePagerAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                // Each page view is created once in the loop above, and the adapter hands out that
                // same instance for its position.
                return imageViewList.get(position);
            }

            @Override
            public int getCount() {
                return imageViewList.size();
            }
        });

        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge, so while dragging back from the last page
                // it is already the previous one and the button hides. On the last page it hides
                // only after more than 60 pixels of drag.
                if (position != imageViewList.size() - 1) {
                    btvStart.setVisibility(View.GONE);
                } else {
                    if (positionOffsetPixels > 60) {
                        btvStart.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Visibility is decided only once scrolling stops, so landing on the last page
                // shows the button and landing anywhere else hides it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {//引导页面滑动已经停止
                    if (mViewPager.getCurrentItem() == imageViewList.size() - 1) {
                        btvStart.setVisibility(View.VISIBLE);
                    } else {
                        btvStart.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.btv_start:
                // The close and start buttons share this branch, so both record the guide as seen.
                pageJumpHelper.goToOthersF(MainActivity.class);
                spManager.saveBoolean("key_has_show_splash_guide", true);
                break;
        }
    }
}
