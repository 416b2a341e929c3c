/*
 * Lays out one month as a grid of days, first padding the start with blank items according to
 * DateUtil.getWeekPos of the first day. notifyData stores the day picked anywhere in the popup and
 * redraws; a cell is highlighted only when that day is available and has the same milliseconds.
 */
package com.cn.altara.dialog.commonselday;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.utils.DateUtil;
import com.cn.altara.R;
import com.cn.altara.entity.CommonDayItem;

import java.util.ArrayList;
import java.util.List;

public class SelDaysAdapter2 extends BaseAdapter<CommonDayItem> {
    private CommonDayItem curDayItem;  //当前日期

    public SelDaysAdapter2() {
        super(R.layout.item_reserve_sel_days_2);
    }


    @Override
    public void setNewData(@Nullable List<CommonDayItem> dayItems) {
        List<CommonDayItem> tempDayItems = new ArrayList<>();
        // The list must hold at least one item because its first day sets the padding; a week
        // position of 7 adds no blanks and any other value adds that many, so 3 gives three blank
        // cells before the first day.
        int startWeekPos = DateUtil.getWeekPos(dayItems.get(0).milliseconds);
        if (startWeekPos != 7) {
            for (int i = 0; i < startWeekPos; i++) {
                tempDayItems.add(new CommonDayItem());
            }
        }
        tempDayItems.addAll(dayItems);
        // The padded list is what the base adapter holds, so click positions index into it with
        // blanks included.
        super.setNewData(tempDayItems);
    }

    public void notifyData(CommonDayItem curDayItem) {
        this.curDayItem = curDayItem;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, CommonDayItem item) {
        TextView tvDayName = viewHolder.getView(R.id.tv_day_name);
        TextView tvDayTag = viewHolder.getView(R.id.tv_day_tag);

        // Blank padding cell: clears the background and both texts and returns.
        if (item.milliseconds == 0 && item.timeList == null) {
            // Views are recycled, so the background must be reset here or a blank cell could keep
            // the highlight of a day drawn earlier in the same view.
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00000000"));
            tvDayName.setText(null);
            tvDayTag.setText(null);
            return;
        }
        // Matching on milliseconds lets every month's adapter compare against the one day passed
        // to notifyData, and an unavailable stored day highlights nothing.
        if (curDayItem != null && curDayItem.status == 1 && curDayItem.milliseconds == item.milliseconds) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ff7252"));
            tvDayName.setTextColor(Color.parseColor("#ffffff"));
            tvDayTag.setTextColor(Color.parseColor("#ffffff"));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00000000"));
            if (item.status == 1) {
                tvDayName.setTextColor(Color.parseColor("#464646"));
                tvDayTag.setTextColor(Color.parseColor("#464646"));
            } else {
                tvDayName.setTextColor(Color.parseColor("#c6c6c6"));
                tvDayTag.setTextColor(Color.parseColor("#c6c6c6"));
            }
        }
        //显示日
        tvDayName.setText(DateUtil.format(item.milliseconds, "d"));
        //显示标签
        // The item's formatted date is compared with today, today + 1 day and today + 2 days to
        // pick a tag.
        String curDayStr = DateUtil.format2YMD(item.milliseconds);
        if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis()))) {
            tvDayTag.setText("今天");
        } else if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS))) {
            tvDayTag.setText("明天");
        } else if (curDayStr.equals(DateUtil.format2YMD(System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS))) {
            tvDayTag.setText("后天");
        } else {
            tvDayTag.setText(null);
        }
    }
}
