/*
 * Shows the flattened day list as a horizontal strip, colouring the selected position orange,
 * available days dark and the rest grey. setCurSelDayPos moves the selection, optionally scrolls
 * so the neighbour beyond it comes into view, and redraws every row.
 */
package com.cn.altara.dialog.commonselday;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.utils.DateUtil;
import com.cn.altara.R;
import com.cn.altara.entity.CommonDayItem;

import java.util.List;

public class SelDaysAdapter extends BaseAdapter<CommonDayItem> {

    private int curSelDayPos = 0;  //当前选择的日期所在的位置

    public SelDaysAdapter(List<CommonDayItem> allDayItems) {
        super(R.layout.item_reserve_sel_days, allDayItems);
    }

    /**
     * 设置当前选择的日期位置
     *
     * @param recyclerView
     * @param selDayPos
     * @param needScroll  是否需要滚动
     */
    public void setCurSelDayPos(RecyclerView recyclerView, int selDayPos, boolean needScroll) {
        int tempPos;
        // Aims the scroll one item past the new selection in the direction of travel, clamped at
        // the ends: with ten items, moving from 3 to 5 scrolls to 6 and to 9 stays at 9, while
        // moving from 5 to 2 scrolls to 1 and to 0 stays at 0.
        if (selDayPos > curSelDayPos) {//向右滑动
            tempPos = selDayPos + (selDayPos >= (getItemCount() - 1) ? 0 : 1);
        } else {
            tempPos = selDayPos - (selDayPos <= 0 ? 0 : 1);
        }

        if (needScroll) {
            recyclerView.scrollToPosition(tempPos);
        }
        // Stored even when no scroll is asked for, so convert highlights the new row on the full
        // refresh.
        curSelDayPos = selDayPos;
        notifyDataSetChanged();
    }

    public void notifyData() {
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, CommonDayItem item) {
        TextView tvDayName = viewHolder.getView(R.id.tv_day_name_h);
        TextView tvDayStatus = viewHolder.getView(R.id.tv_day_status_h);

        // The selected position wins over status, so an unavailable day still shows orange when
        // selected.
        if (viewHolder.getLayoutPosition() == curSelDayPos) {
            tvDayName.setTextColor(Color.parseColor("#ff7252"));
            tvDayStatus.setTextColor(Color.parseColor("#ff7252"));
        } else {
            if (item.status == 1) {
                tvDayName.setTextColor(Color.parseColor("#464646"));
                tvDayStatus.setTextColor(Color.parseColor("#464646"));
            } else {
                tvDayName.setTextColor(Color.parseColor("#c6c6c6"));
                tvDayStatus.setTextColor(Color.parseColor("#c6c6c6"));
            }
        }

        tvDayName.setText(DateUtil.getDateTag(item.milliseconds) + DateUtil.format(item.milliseconds, "MM/dd"));
        tvDayStatus.setText(item.status == 1 ? "可预约" : "不可预约");
    }
}
