package com.cn.belrovio.view.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {

    /**
     * 最小缩放比0.92f
     */
    private static final float MIN_SCALE = 0.92f;

    @Override
    public void transformPage(View page, float position) {
        // At exactly 0 the page is back at full size, also after a jump that skipped the
        // positions between.
        if (position != 0) {
            // Clamped to [-1, 1] so pages further out stay at 0.92. Position 0.5 gives 0.96.
            if (position < -1) {
                position = -1;
            }
            position = position > 1 ? 1 : position;
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }
}
