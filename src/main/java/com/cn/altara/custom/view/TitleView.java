/*
 * A reusable title bar. It inflates a common layout once, caches the child views, and sets them up
 * from XML attributes; the public setters change them afterwards. Without attributes, back and
 * divider are shown, while menu and the new-message marker are hidden. Right text appears only
 * when it is non-empty, and the right image only when a drawable is given. The inflated layout has
 * no parent at inflation, so it is added with FrameLayout's default match-parent params.
 */
package com.cn.altara.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.altara.R;

public class TitleView extends FrameLayout {

    private View menuView;
    private View backView;
    private TextView tvNewMsg, tvCenter, tvRight;
    private ImageView ivRight, ivCenter;
    private View ivNewMsg;
    private View dividerView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        boolean showMenu = ta.getBoolean(R.styleable.TitleView_showMenu, false);
        boolean showBack = ta.getBoolean(R.styleable.TitleView_showBack, true);
        boolean showDivider = ta.getBoolean(R.styleable.TitleView_showDivider, true);
        boolean showNewMsg = ta.getBoolean(R.styleable.TitleView_showNewMsg, false);
        Drawable rightSrc = ta.getDrawable(R.styleable.TitleView_rightSrc);
        String centerText = ta.getString(R.styleable.TitleView_centerText);
        String rightText = ta.getString(R.styleable.TitleView_rightText);
        // getDimension returns pixels, so the 13sp default is also converted to pixels here. For
        // example, with a scaled density of 2 it becomes 26px.
        float rightTextSize = ta.getDimension(R.styleable.TitleView_rightTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        int rightTextColor = ta.getColor(R.styleable.TitleView_rightTextColor, Color.BLACK);
        // Every attribute is read into a local before recycle, because the TypedArray must not be
        // used after it is recycled.
        ta.recycle();
        View titleView = inflate(context, R.layout.layout_title_common, null);
        menuView = titleView.findViewById(R.id.iv_menu);
        menuView.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        backView = titleView.findViewById(R.id.iv_back);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
        ivNewMsg = titleView.findViewById(R.id.iv_new_msg);
        ivNewMsg.setVisibility(showNewMsg ? View.VISIBLE : View.GONE);
        dividerView = titleView.findViewById(R.id.view_divider_title);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        tvNewMsg = (TextView) titleView.findViewById(R.id.tv_new_msg);
        tvCenter = (TextView) titleView.findViewById(R.id.tv_title_center);
        // If centerText is missing from XML it is null, and the view shows empty text.
        tvCenter.setText(centerText);
        tvRight = (TextView) titleView.findViewById(R.id.tv_right_title);
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setTextColor(rightTextColor);
            // The size is applied as pixels because it was already converted. Passing it as sp
            // would scale it a second time.
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            tvRight.setText(rightText);
        } else {
            tvRight.setVisibility(View.GONE);
        }
        ivCenter = (ImageView) titleView.findViewById(R.id.icon_title_center);
        ivRight = (ImageView) titleView.findViewById(R.id.iv_right_title);
        // Made visible and then hidden again when no drawable is given, so the final state depends
        // only on rightSrc.
        ivRight.setVisibility(View.VISIBLE);
        if (rightSrc != null) {
            ivRight.setImageDrawable(rightSrc);
        } else {
            ivRight.setVisibility(View.GONE);
        }
        addView(titleView);
    }

    public void showMenu(boolean isShowMenu){
        menuView.setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
    }

    public void showBack(boolean isShowBack){
        backView.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
    }

    public TextView getTvNewMsg() {
        return tvNewMsg;
    }

    /**
     * Drives the numeric badge tvNewMsg, which is separate from the ivNewMsg dot toggled by
     * showNewMsg. Counts above 99 are capped, so 150 shows "99", and 0 or a negative count hides
     * the badge.
     */
    public void setNewMsg(int newMsg) {
        if (newMsg > 0) {
            tvNewMsg.setVisibility(VISIBLE);
            int msg = newMsg > 99 ? 99 : newMsg;
            tvNewMsg.setText(String.valueOf(msg));
        } else {
            tvNewMsg.setVisibility(GONE);
        }
    }

    /**
     * When the text equals the one fixed literal, the center icon replaces the text view, whose
     * old text stays in place but hidden. Any other value, null included, sets the text, shows it
     * and hides the icon.
     */
    public void setCenterText(String centerText) {
        if ("首页".equals(centerText)) {
            ivCenter.setVisibility(VISIBLE);
            tvCenter.setVisibility(GONE);
        } else {
            tvCenter.setText(centerText);
            ivCenter.setVisibility(GONE);
            tvCenter.setVisibility(VISIBLE);
        }
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    /**
     * Each setRightText variant forces the text visible even if XML left it hidden. Color and size
     * set from attributes stay in effect unless the three-argument variant replaces the color.
     */
    public void setRightText(String rightText) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(rightText);
    }

    public void setRightTextOnclickListener(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    public void setRightText(String rightText, View.OnClickListener listener) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(rightText);
        tvRight.setOnClickListener(listener);
    }

    public void setRightText(int color,String rightText, View.OnClickListener listener) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setTextColor(color);
        tvRight.setText(rightText);
        tvRight.setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        dividerView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showRightImage(boolean show) {
        ivRight.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNewMsg(boolean isShowNewMsg) {
        ivNewMsg.setVisibility(isShowNewMsg ? VISIBLE : GONE);
    }

    /**
     * Shows the image even when XML gave no drawable and it started hidden.
     */
    public void setRightImageRes(int resId) {
        ivRight.setVisibility(VISIBLE);
        ivRight.setImageResource(resId);
    }

    public void setRightImageOnclickListener(View.OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setRightImage(int res, View.OnClickListener listener) {
        ivRight.setVisibility(VISIBLE);
        ivRight.setImageResource(res);
        ivRight.setOnClickListener(listener);
    }
}
