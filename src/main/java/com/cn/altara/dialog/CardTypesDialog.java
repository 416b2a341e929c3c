/*
 * Shows a modal list of card types, one row per item, and hands the chosen one to the callback on
 * submit. The constructor preselects the first row and gives every row whose status is not 3 a tap
 * listener. The listeners and the submit handler share selCardType plus the lastCheck* references
 * to the highlighted row's icon, price and label. The first row starts with only its check icon
 * and selected label, in its normal colours, while a tapped row also turns its price and label
 * red_deep. Submit reports code 1 with the item only when its status is 1; submit and close both
 * dismiss.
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
import com.cn.altara.entity.CardTypeItem;

import java.util.List;

public class CardTypesDialog extends Dialog implements View.OnClickListener {
    private OnCallBackListener<CardTypeItem> onCallBackListener;

    /**
     * Current choice; null only when the list is empty, in which case submit just dismisses.
     */
    private CardTypeItem selCardType;
    private View lastCheckView;
    private TextView lastCheckPriceView;
    private TextView lastCheckTitleView;

    public CardTypesDialog(BaseActivity context, List<CardTypeItem> cardTypes, OnCallBackListener<CardTypeItem> onCallBackListener) {
        super(context, R.style.dialog_common);
        this.onCallBackListener = onCallBackListener;
        setContentView(R.layout.dialog_card_types);
        // Outside taps are ignored, so only the close icon or submit ends the dialog from the
        // layout.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        LinearLayout llCardTypes = findViewById(R.id.ll_card_types);
        // Emptied first so the container holds exactly one inflated row per item.
        llCardTypes.removeAllViews();
        for (CardTypeItem cardTypeItem : cardTypes) {
            View typeView = View.inflate(context, R.layout.item_dialog_card_type, null);
            TextView tvName = typeView.findViewById(R.id.tv_name);
            TextView tvTitle = typeView.findViewById(R.id.tv_title);
            TextView tvPrice = typeView.findViewById(R.id.tv_price);
            TextView tvPriceTitle = typeView.findViewById(R.id.tv_price_title);
            ImageView ivCheck = typeView.findViewById(R.id.iv_check);

            // color_94 marks status 3 rows, color_46 every other status.
            tvName.setTextColor(UIUtils.getColor(context, cardTypeItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvTitle.setTextColor(UIUtils.getColor(context, cardTypeItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvPrice.setTextColor(UIUtils.getColor(context, cardTypeItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvPriceTitle.setTextColor(UIUtils.getColor(context, cardTypeItem.status == 3 ? R.color.color_94 : R.color.color_46));
            tvName.setText(cardTypeItem.name);
            tvTitle.setText(cardTypeItem.title);
            tvPrice.setText("￥" + MathUtil.formatPrice(cardTypeItem.price));

            // lastCheckView is still null only on the first pass, so the first item is the default
            // choice even when its status is 3. In that case the sold-out label below replaces the
            // selected label, and submit returns nothing until another row is tapped.
            if (lastCheckView == null) {
                ivCheck.setSelected(true);
                selCardType = cardTypeItem;
                lastCheckView = ivCheck;

                tvPriceTitle.setText("已选择");
                // Stored so the first tap on another row can unmark this one.
                lastCheckPriceView = tvPrice;
                lastCheckTitleView = tvPriceTitle;
            }

            // Rows with status 3 get no listener and can't be chosen by tapping.
            if (cardTypeItem.status == 3) {
                tvPriceTitle.setText("已售磬");
            } else {
                View checkView = ivCheck;
                TextView checkPrice = tvPrice;
                TextView checkTitle = tvPriceTitle;
                typeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset the previously selected row first; a preselected sold-out row gets
                        // its grey and its label back. A repeat tap on the same row clears and then
                        // restores its label.
                        if (lastCheckView != null) {
                            lastCheckView.setSelected(false);
                        }
                        if (lastCheckPriceView != null) {
                            lastCheckPriceView.setTextColor(UIUtils.getColor(context, selCardType.status == 3 ? R.color.color_94 : R.color.color_46));
                        }
                        if (lastCheckTitleView != null) {
                            lastCheckTitleView.setText(selCardType.status == 3 ? "已售磬" : "");
                        }

                        checkView.setSelected(true);
                        checkPrice.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                        checkTitle.setTextColor(UIUtils.getColor(context, R.color.red_deep));
                        checkTitle.setText("已选择");

                        // Set after the reset, which reads the old selCardType's status to decide
                        // the restored colour and label.
                        selCardType = cardTypeItem;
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
                // Only a status-1 choice is reported; otherwise submit closes without calling
                // back.
                if (selCardType != null && selCardType.status == 1)
                    onCallBackListener.onCallBack(1, selCardType);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
