/*
 * Shrinks pages and fades them out linearly, from 1 at position 0 to 0.88 at |position| 1. Only
 * pages within 0.25 of the centre get elevation.
 */
package com.cn.belrovio.view.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateTransformer implements ViewPager.PageTransformer {

    /**
     * 最小缩放比0.88f
     * 间隙..0.12f
     **/
    private static final float MIN_SCALE = 0.88f;

    @Override
    public void transformPage(View page, float position) {
        float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(scaleFactor);
        // The pivot moves with position. For example, 0.5 gives 0.5 * (1 - 0.5 - 0.75), which is
        // -0.125 of the page width.
        float rotate = 0.5f * (1 - position - (position > 0 ? 1 : -1) * 0.75f);
        float pivotX = rotate * page.getWidth();

        page.setPivotX(pivotX);
        ViewCompat.setElevation(page, (position > -0.25 && position < 0.25) ? 1.0f : 0);
    }
}
