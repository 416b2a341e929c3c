/*
 * Places drawables from resource ids on the sides of a TextView. Every setter resolves ids through
 * getDrawable, which gives each drawable its bounds. setCompoundDrawables uses the bounds already
 * on the drawable, so a drawable with zero-size bounds would draw nothing.
 */
package com.cn.belrovio.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Description 设置drawable
 */

public class TextViewDrawableUtils {
    public static void setCompoundDrawables(TextView tv,int left_drawable, int top_drawable, int right_drawable, int bottom_drawable){
        Drawable lDrawable = getDrawable(left_drawable);
        Drawable tDrawable = getDrawable(top_drawable);
        Drawable rDrawable = getDrawable(right_drawable);
        Drawable bDrawable = getDrawable(bottom_drawable);

        tv.setCompoundDrawables(lDrawable, tDrawable, rDrawable, bDrawable);
    }

    /**
     * Passing null for the other sides removes any drawable already set there.
     */
    public static void setDrawableLeft(TextView tv,int left_drawable){
        Drawable lDrawable = getDrawable(left_drawable);
        tv.setCompoundDrawables(lDrawable, null, null, null);
    }

    public static void setDrawableLeft(TextView tv,int left_drawable,int padding){
        Drawable lDrawable = getDrawable(left_drawable);
        tv.setCompoundDrawables(lDrawable, null, null, null);
        // The padding argument goes through DensityUtil.dip2px before being applied as compound
        // padding.
        tv.setCompoundDrawablePadding(DensityUtil.dip2px(padding));
    }

    public static void setDrawableRight(TextView tv,int right_drawable){
        Drawable rDrawable = getDrawable(right_drawable);
        tv.setCompoundDrawables(null, null, rDrawable, null);
    }

    private static Drawable getDrawable(int res_id){
        // An id of 0, or a resource that yields null, maps to null, meaning no drawable on that
        // side.
        if(res_id!=0){
            Drawable drawable = UIUtils.getDrawable(res_id);
            if (drawable!=null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                return drawable;
            }
        }
        return null;
    }
}
