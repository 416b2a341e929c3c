/*
 * Draws 27 index letters in equal bands down the view's height and maps each touch's y position to
 * one band. The touched band's index is kept in choose, which onDraw reads to highlight it and
 * onTouchEvent compares so that only changes are reported. Lifting or cancelling sets it back to
 * -1, which matches no band.
 */
package com.cn.belrovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of index letters, A to Z and #. Touching or sliding over it reports the letter under
 * the finger and shows it in the TextView given to setTextView until the finger lifts.
 */
public class SideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length();
        // The text size is 80% of the smaller of a band's height and the view's width, so each
        // letter fits both ways.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == choose ? Color.rgb(255, 114, 82) : Color.rgb(100, 100, 100));
            // The baseline sits 80% of the way down the letter's band: in a 540 px tall view each
            // band is 20 px, and letter 0 is drawn at y 16.
            canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The index is clamped so that touches above or below the view still pick A or #. For
        // example, y 270 in a 540 px view gives 270 / 540 * 27 = 13.5, which is cut to 13, the
        // letter N.
        int index = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() / getHeight() * LETTERS.length())));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) textView.setVisibility(INVISIBLE);
        } else if (index != choose) {
            choose = index;
            String letter = LETTERS.substring(index, index + 1);
            if (listener != null) listener.onTouchingLetterChanged(letter);
            if (textView != null) {
                textView.setText(letter);
                textView.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture, and the invalidate
        // above redraws the highlight each time.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
