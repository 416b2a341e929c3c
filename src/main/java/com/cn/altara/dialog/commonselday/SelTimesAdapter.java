/*
 * Draws each time slot as a bordered text chip showing its time as HH:mm. Slots with status 1 get
 * an orange outline, and the one at curSelTimePos is also filled with white text. Every other slot
 * is drawn hollow, and slots with any other status are drawn in grey. convert reads the public
 * curSelTimePos on every bind, so the highlighted slot is chosen from outside the adapter.
 */
package com.cn.altara.dialog.commonselday;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.view.BorderTextView;
import com.cn.altara.R;
import com.cn.altara.entity.CommonTimeItem;

import java.util.List;

public class SelTimesAdapter extends BaseAdapter<CommonTimeItem> {
    /**
     * -1 means no slot is selected, because layout positions start at 0.
     */
    public int curSelTimePos = -1;

    public SelTimesAdapter(List<CommonTimeItem> commonItemList) {
        super(R.layout.item_reserve_sel_times, commonItemList);
    }


    @Override
    protected void convert(BaseViewHolder helper, CommonTimeItem item) {
        BorderTextView btView = (BorderTextView) helper.itemView;
        if (item.status == 1) {
            btView.setStrokeColor(Color.parseColor("#fc7151"));
            // Compares against the holder's layout position, so curSelTimePos must be a position
            // in this adapter's list.
            if (helper.getLayoutPosition() == curSelTimePos) {
                btView.setHollowed(false);
                btView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                btView.setHollowed(true);
                btView.setTextColor(Color.parseColor("#ff7252"));
            }
        } else {
            btView.setHollowed(true);
            btView.setStrokeColor(Color.parseColor("#bebebe"));
            btView.setTextColor(Color.parseColor("#c6c6c6"));
        }

        // The time text is set for every status, so grey slots still show their time.
        btView.setText(DateUtil.format(item.milliseconds, "HH:mm"));
    }
}
