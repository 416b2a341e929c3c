package com.cn.altara.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.base.BasePopupWindow;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.TextViewDrawableUtils;
import com.cn.altara.R;
import com.cn.altara.entity.TrainCourseItemContent;

/**
 * Pops up a teacher's photo, name, title and a list of qualifications for a training course item.
 * The constructor fills these views from the TrainCourseItemContent and builds one TextView per
 * qualification inside the intro layout. The two overrides give the layout resource and a
 * wrap-content width to BasePopupWindow.
 */
public class TrainTeacherInfoPop extends BasePopupWindow {

    @Override
    public int createPopupLayout() {
        return R.layout.pop_training_instructor_info;
    }

    @Override
    public int getPopWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public TrainTeacherInfoPop(BaseActivity context, View parentView, TrainCourseItemContent itemContent) {
        super(context, parentView);

        // The close icon is registered as the view that dismisses the popup.
        setDismissView(R.id.iv_close);

        ImageView ivHead = findView(R.id.iv_head);
        TextView tvName = findView(R.id.tv_name);
        TextView tvTag = findView(R.id.tv_tag);
        LinearLayout llTeacherIntros = findView(R.id.ll_intros);

        imageLoader.displayImage(context, itemContent.teacherHeadPic, ivHead);
        tvName.setText(itemContent.teacherName);
        tvTag.setText(itemContent.teacherTitle);

        // The layout is emptied before adding rows, so only the rows built below are shown.
        llTeacherIntros.removeAllViews();
        // teacherQualifications must be non-null; an empty list leaves the intro area empty.
        for (String item : itemContent.teacherQualifications) {
            TextView tvItem = new TextView(context);
            // Each row has a bullet drawable on its left, spaced 8dp from the text, and text size
            // 12 in sp.
            tvItem.setCompoundDrawablePadding(DensityUtil.dip2px(8));
            TextViewDrawableUtils.setDrawableLeft(tvItem, R.drawable.icon_point_train_teacher);
            tvItem.setTextSize(12);
            tvItem.setTextColor(Color.parseColor("#464646"));
            tvItem.setText(item);
            llTeacherIntros.addView(tvItem);
        }
    }
}
