/*
 * TextView that draws a stroked or filled rectangle, rounded rectangle or circle behind its text,
 * sized to the measured view. The constructor reads the border attributes, and onDraw paints the
 * shape first and then calls super.onDraw so the text lies on top. With follow-text-color on,
 * strokeColor is resynced from the current text color on every draw. The setters only store values
 * and do not invalidate, so changes appear at the next redraw.
 */
package com.cn.belrovio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cn.altara.R;

/**
 * 带边框的TextView
 * <attr name="tvStrokeWidth" format="dimension"></attr>
 * <attr name="tvCornerRadius" format="dimension"></attr>
 * <attr name="tvStrokeColor" format="color"></attr>
 * <attr name="tvFollowTextColor" format="boolean"></attr>
 * <attr name="tvHollowed" format="boolean"></attr>
 * <attr name="tvOvel" format="boolean"></attr>
 * <p/>
 * <com.cn.belrovio.view.BorderTextView
 * android:layout_width="120dp"
 * android:layout_height="40dp"
 * android:gravity="center"
 * android:text="标签..."
 * android:textSize="20sp"
 * app:tvCornerRadius="4dp"
 * app:tvFollowTextColor="true"
 * app:tvHollowed="true"
 * app:tvOvel="true"
 * app:tvStrokeColor="@color/status_red"
 * app:tvStrokeWidth="1dp" />
 **/
public class BorderTextView extends AppCompatTextView {

    /**
     * These are the defaults, in pixels, used when the matching attribute is absent.
     */
    private float strokeWidth = 0.6f;
    private float cornerRadius = 2.8f;
    private int strokeColor;
    private boolean mFollowTextColor;
    private boolean hollowed;
    private boolean ovel;
    private Paint mPaint = new Paint();
    private RectF mRectF;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        strokeWidth = ta.getDimension(R.styleable.BorderTextView_tvStrokeWidth, strokeWidth);
        cornerRadius = ta.getDimension(R.styleable.BorderTextView_tvCornerRadius, cornerRadius);
        // A value of 0 here means no stroke color was given, which the check below relies on.
        strokeColor = ta.getColor(R.styleable.BorderTextView_tvStrokeColor, 0);
        mFollowTextColor = ta.getBoolean(R.styleable.BorderTextView_tvFollowTextColor, false);
        hollowed = ta.getBoolean(R.styleable.BorderTextView_tvHollowed, true);
        ovel = ta.getBoolean(R.styleable.BorderTextView_tvOvel, false);
        ta.recycle();

        mRectF = new RectF();

        // Only an unset color is replaced here, but onDraw overrides strokeColor anyway whenever
        // following is on.
        if (strokeColor == 0 && mFollowTextColor) {
            strokeColor = getCurrentTextColor();
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFollowTextColor(boolean mFollowTextColor) {
        this.mFollowTextColor = mFollowTextColor;
    }

    public void setHollowed(boolean hollowed) {
        this.hollowed = hollowed;
    }

    public void setOvel(boolean ovel) {
        this.ovel = ovel;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // No border is drawn when both text and hint are empty or when the stroke width is not
        // positive.
        if ((!TextUtils.isEmpty(getText()) || !TextUtils.isEmpty(getHint())) && strokeWidth > 0) {
            if (hollowed) {
                mPaint.setStyle(Paint.Style.STROKE);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWidth);

            if (mFollowTextColor && strokeColor != getCurrentTextColor()) {
                strokeColor = getCurrentTextColor();
            }
            mPaint.setColor(strokeColor);

            // Insetting by half the stroke keeps the whole line inside the view, e.g. a width of
            // 120 and a stroke of 2 give a rect from 1 to 119.
            mRectF.left = mRectF.top = strokeWidth * 0.5f;
            mRectF.right = getMeasuredWidth() - strokeWidth * 0.5f;
            mRectF.bottom = getMeasuredHeight() - strokeWidth * 0.5f;
            if (ovel) {
                // The circle radius is written into cornerRadius, so turning ovel off later keeps
                // this value; e.g. a 120x40 view with stroke 2 has a 118x38 rect and radius
                // min(18, 58) = 18.
                cornerRadius = Math.min((mRectF.height() - strokeWidth) / 2f, (mRectF.width() - strokeWidth) / 2f);
                canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), cornerRadius, mPaint);
            } else {
                canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
            }
        }
        // Called last so the text is painted over the border or fill.
        super.onDraw(canvas);
    }

}
