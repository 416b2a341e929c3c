/*
 * Builds a modal list of package rows from the given items, lets the user pick one, and reports
 * the pick on submit. The constructor inflates one row per item, preselects the first row, and
 * gives every row whose status is not 3 a tap listener. Those listeners and the submit handler
 * share selActPackageItem and the three lastCheck* references, which track the highlighted row's
 * icon, price and label. Submit passes the selection to the callback with code 1 only when its
 * status is 1, and both submit and close dismiss the dialog.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.entity.ActPackageItem;

import java.util.List;

public class ActPackagesDialog extends Dialog implements View.OnClickListener {
    private OnCallBackListener<ActPackageItem> onCallBackListener;

    /**
     * Current choice; stays null only when the item list is empty, and then submit just dismisses.
     */
    private ActPackageItem selActPackageItem;
    /**
     * Check icon of the highlighted row; while it is still null the loop is on its first item.
     */
    private View lastCheckView;
    private TextView lastCheckPriceView;
    private TextView lastCheckTitleView;

    public ActPackagesDialog(BaseActivity context, List<ActPackageItem> cardTypes, OnCallBackListener<ActPackageItem> onCallBackListener) {
        super(context, R.style.dialog_common);
        this.onCallBackListener = onCallBackListener;
        setContentView(R.layout.dialog_card_types);
        // Outside taps don't close the dialog, so the close icon and submit are its own ways out.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        LinearLayout llCardTypes = findViewById(R.id.ll_card_types);
        // Cleared before rows are added so the container ends up with one row per item.
        llCardTypes.removeAllViews();
        for (ActPackageItem actPackageItem : cardTypes) {
            View typeView = View.inflate(context, R.layout.item_dialog_card_type, null);
            TextView tvName = typeView.findViewById(R.id.tv_name);
            TextView tvTitle = typeView.findViewById(R.id.tv_title);
            TextView tvPrice = typeView.findViewById(R.id.tv_price);
            TextView tvPriceTitle = typeView.findViewById(R.id.tv_price_title);
            ImageView ivCheck = typeView.findViewById(R.id.iv_check);

            // Status 3 rows are drawn in color_94 and every other status in color_46; the selected
            // row is recoloured red_deep afterwards.
            tvName.setTextColor(UIUtils.getColor(context, actPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvTitle.setTextColor(UIUtils.getColor(context, actPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvPrice.setTextColor(UIUtils.getColor(context, actPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvPriceTitle.setTextColor(UIUtils.getColor(context, actPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvName.setText(actPackageItem.name);
            tvTitle.setText(actPackageItem.title);
            tvPrice.setText("￥" + MathUtil.formatPrice(actPackageItem.price));

            // True only for the first item, so the first row is the default selection whatever its
            // status. Example: with statuses 3 then 1, the status-3 row is preselected, its label
            // is then replaced below by the sold-out text, and submit sends nothing until the
            // second row is tapped.
            if (lastCheckView == null) {
                ivCheck.setSelected(true);
                selActPackageItem = actPackageItem;
                lastCheckView = ivCheck;

                tvPrice.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                tvPriceTitle.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                tvPriceTitle.setText("已选择");

                // Kept so the next tap can restore these views to their normal colours.
                lastCheckPriceView = tvPrice;
                lastCheckTitleView = tvPriceTitle;
            }

            // Status-3 rows get no tap listener, so tapping can never make them the selection.
            if (actPackageItem.status == 3) {
                tvPriceTitle.setText("已售磬");
            } else {
                View checkView = ivCheck;
                TextView checkPrice = tvPrice;
                TextView checkTitle = tvPriceTitle;
                typeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo the previous row's highlight before marking this one; a preselected
                        // sold-out row gets its grey and its label back. Tapping the
                        // already-selected row blanks its label and then sets it again.
                        if (lastCheckView != null) {
                            lastCheckView.setSelected(false);
                        }
                        if (lastCheckPriceView != null) {
                            lastCheckPriceView.setTextColor(UIUtils.getColor(context, selActPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
                        }
                        if (lastCheckTitleView != null) {
                            lastCheckTitleView.setTextColor(UIUtils.getColor(context, selActPackageItem.status == 3 ? R.color.color_94 : R.color.color_46));
                            lastCheckTitleView.setText(selActPackageItem.status == 3 ? "已售磬" : "");
                        }

                        checkView.setSelected(true);
                        checkPrice.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                        checkTitle.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                        checkTitle.setText("已选择");

                        // Assigned only after the reset above, because the reset reads the old
                        // selActPackageItem's status to pick the colour and label it restores.
                        selActPackageItem = actPackageItem;
                        lastCheckView = checkView;
                        lastCheckPriceView = checkPrice;
                        lastCheckTitleView = checkTitle;
                    }
                });
            }

            llCardTypes.addView(typeView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Only a status-1 selection reaches the callback; any other status, or no
                // selection, closes the dialog without a result.
                if (selActPackageItem != null && selActPackageItem.status == 1)
                    onCallBackListener.onCallBack(1, selActPackageItem);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
