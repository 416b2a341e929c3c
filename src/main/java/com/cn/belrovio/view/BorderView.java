/*
 * Plain View that draws a stroked or filled rectangle, rounded rectangle or circle filling its
 * measured size, configured through the BorderTextView attribute set. Unlike BorderTextView, it
 * draws on every pass with no text check and uses a fixed default color. Only setStrokeColor
 * triggers a redraw; the other setters wait for the next one.
 */
package com.cn.belrovio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.cn.altara.R;

public class BorderView extends View {

    private float strokeWidth = 0.6f;
    private float cornerRadius = 0f;
    /**
     * Fallback color when tvStrokeColor is not in the attributes.
     */
    private int strokeColor = 0xffD9D9D9;
    private Paint mPaint = new Paint();
    private boolean hollowed;
    private boolean ovel;
    private RectF mRectF;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reuses the BorderTextView attributes. tvFollowTextColor is not read here.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        strokeWidth = ta.getDimension(R.styleable.BorderTextView_tvStrokeWidth, strokeWidth);
        cornerRadius = ta.getDimension(R.styleable.BorderTextView_tvCornerRadius, cornerRadius);
        strokeColor = ta.getColor(R.styleable.BorderTextView_tvStrokeColor, strokeColor);
        // Unless tvHollowed is false, only the outline is drawn; false fills the shape instead.
        hollowed = ta.getBoolean(R.styleable.BorderTextView_tvHollowed, true);
        ovel = ta.getBoolean(R.styleable.BorderTextView_tvOvel, false);
        ta.recycle();

        mRectF = new RectF();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setHollowed(boolean hollowed) {
        this.hollowed = hollowed;
    }

    public void setOvel(boolean ovel) {
        this.ovel = ovel;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (hollowed) {
            mPaint.setStyle(Paint.Style.STROKE);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }

        mPaint.setAntiAlias(true);

        // A stroke width of 0 is not skipped; in STROKE style Paint treats it as a hairline.
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(strokeColor);

        // The half-stroke inset keeps the line inside the bounds, e.g. a 100x100 view with stroke
        // 4 gets a rect from 2 to 98.
        mRectF.left = mRectF.top = strokeWidth * 0.5f;
        mRectF.right = getMeasuredWidth() - strokeWidth * 0.5f;
        mRectF.bottom = getMeasuredHeight() - strokeWidth * 0.5f;

        if (ovel) {
            // The radius comes from the smaller inset side minus the stroke and is stored in
            // cornerRadius, e.g. a 100x60 view with stroke 4 gives a 96x56 rect and min(26, 46) =
            // 26.
            cornerRadius = Math.min((mRectF.height() - strokeWidth) / 2f, (mRectF.width() - strokeWidth) / 2f);
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), cornerRadius, mPaint);
        } else {
            canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        }

        super.onDraw(canvas);
    }


}
