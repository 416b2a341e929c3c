/*
 * ImageView that sizes itself to a fixed design aspect ratio, taking one side from the parent's
 * measure spec and deriving the other. Only the ratio of designWidth to designHeight matters, so
 * any consistent units work. If either design value is missing or a side comes out as 0, the view
 * measures like a normal ImageView.
 */
package com.cn.belrovio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cn.altara.R;

public class FixImageView extends AppCompatImageView {

    /**
     * 0 按宽度自身调整
     * 1 按高度自身调整
     */
    private int fixType = 0;

    //设计图宽高
    private float designWidth, designHeight;

    /**
     * The setters only store values; a new ratio takes effect at the next measure pass.
     */
    public void setDesignWidth(float designWidth) {
        this.designWidth = designWidth;
    }

    public void setDesignHeight(float designHeight) {
        this.designHeight = designHeight;
    }

    public void setFixType(int fixType) {
        this.fixType = fixType;
    }

    public FixImageView(Context context) {
        this(context, null);
    }

    public FixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixView);
        fixType = typedArray.getInt(R.styleable.FixView_fixType, 0);
        designWidth = typedArray.getDimensionPixelSize(R.styleable.FixView_designWidth, 0);
        designHeight = typedArray.getDimensionPixelSize(R.styleable.FixView_designHeight, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        // The spec mode is ignored and the spec size is used as is; a size of 0, as UNSPECIFIED
        // can give, fails the check below and falls back to the default measure.
        if (designWidth > 0 && designHeight > 0) {
            if (fixType == 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
                // E.g. a 750x300 design and a 1080-pixel width give a height of (300/750)*1080 =
                // 432.
                height = (int) ((designHeight / designWidth) * width);
            } else {
                // Any fixType other than 0 takes the height instead and derives the width the same
                // way.
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = (int) ((designWidth / designHeight) * height);
            }
        }

        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
