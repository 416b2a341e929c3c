/*
 * Displays a read-only price breakdown for a stay from a FosterServicesRes: house name, number of
 * nights, base price, selected-service price and their total. The close icon is the only control,
 * and outside taps don't close it.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.utils.MathUtil;
import com.cn.altara.R;
import com.cn.altara.entity.FosterServicesRes;

public class FosterPriceInfoDialog extends Dialog {

    public FosterPriceInfoDialog(Context context, FosterServicesRes response) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_foster_price_info);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvCountNights = findViewById(R.id.tv_count_nights);
        TextView tvPrice = findViewById(R.id.tv_price);
        TextView tvServicePrice = findViewById(R.id.tv_service_price);
        TextView tvCountPrice = findViewById(R.id.tv_count_price);

        tvName.setText("//  " + response.houseName + "  //");
        // Each timestamp is divided by 1000 and the span by 24*60*60, so a millisecond difference
        // becomes a count of nights; e.g. begin 0 and end 172800000 give 172800 seconds, shown as
        // 2 with the night suffix.
        tvCountNights.setText((response.endTime / 1000 - response.beginTime / 1000) / 24 / 60 / 60 + "晚");
        tvPrice.setText("￥" + MathUtil.formatPrice(response.price));
        tvServicePrice.setText("￥" + MathUtil.formatPrice(response.curSelServicePrice));
        // The total is summed from the two raw values first and then formatted once.
        tvCountPrice.setText("￥" + MathUtil.formatPrice(response.price + response.curSelServicePrice));
    }
}
