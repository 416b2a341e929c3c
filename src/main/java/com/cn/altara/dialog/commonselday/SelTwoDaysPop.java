/*
 * Popup that lets the user pick a start day and an end day across several months, with one
 * seven-column grid per month. The constructor copies every month's days into allDayItems for
 * range checks, preselects the first day if its status is 1, and builds the grids. Each tap runs
 * OnDaysItemClickListener, which updates the shared lastStartTime and lastEndTime fields and
 * enables submit only when it accepts a range. It then refreshes the summary text and every
 * adapter, whose convert colours each day from those same fields. Submit hands both times to the
 * listener and dismisses the popup.
 */
package com.cn.altara.dialog.commonselday;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.base.BasePopupWindow;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.entity.CommonDayItem;
import com.cn.altara.entity.CommonMonthItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择两天
 */
public class SelTwoDaysPop extends BasePopupWindow {
    private ImageView ivRemark;
    private TextView tvRemark, tvSubmit, tvCurSelTime, tvCountNights;
    private LinearLayout llDaysLayout;
    /**
     * The day that set lastStartTime, kept so that indexOf can find it in allDayItems when a range
     * is checked.
     */
    private CommonDayItem lastSelDayItem = null;
    /**
     * -1 means unset; once lastEndTime is set, it is never earlier than lastStartTime.
     */
    private long lastStartTime = -1, lastEndTime = -1;
    /**
     * Days from all months in order, without the grid's padding cells, so indexes run across month
     * boundaries.
     */
    private final List<CommonDayItem> allDayItems = new ArrayList<>();
    private OnSelTimeListener onSelTimeListener;
    /**
     * One adapter per month, kept so that a single tap can refresh highlights in every month.
     */
    private List<SelTwoDaysAdapter> adapterList = new ArrayList<>();

    public SelTwoDaysPop(BaseActivity activity, View rootView, String selTips, List<CommonMonthItem> monthItemList, OnSelTimeListener onSelTimeListener) {
        super(activity, rootView);
        this.onSelTimeListener = onSelTimeListener;
        // Needs monthItemList and its first dayList to be non-empty. Only a start day is
        // preselected; no end day is.
        if (monthItemList.get(0).dayList.get(0).status == 1) {
            lastSelDayItem = monthItemList.get(0).dayList.get(0);
            lastStartTime = lastSelDayItem.milliseconds;
        }
        for (CommonMonthItem item : monthItemList) {
            allDayItems.addAll(item.dayList);
        }
        setDismissView(R.id.iv_close);
        tvCurSelTime = findView(R.id.tv_sel_time_value);
        tvCountNights = findView(R.id.tv_count_nights);
        ivRemark = findView(R.id.iv_remark);
        tvRemark = findView(R.id.tv_remark);
        llDaysLayout = findView(R.id.ll_days);
        tvSubmit = findView(R.id.btv_submit);
        tvRemark.setText(selTips);
        tvSubmit.setOnClickListener(this);
        fillDaysLayout(monthItemList);

    }

    @Override
    public int createPopupLayout() {
        return R.layout.pop_sel_two_days;
    }

    private void fillDaysLayout(List<CommonMonthItem> monthItemList) {
        llDaysLayout.removeAllViews();
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 18dp top margin converted to pixels; one params object is shared by every month
        // title.
        tvParams.setMargins(0, DensityUtil.dip2px(18), 0, 0);

        for (CommonMonthItem monthItem : monthItemList) {
            TextView tvMonth = new TextView(mContext);
            tvMonth.setLayoutParams(tvParams);
            tvMonth.setTextSize(18);
            tvMonth.setTextColor(Color.parseColor("#464646"));
            tvMonth.setText(monthItem.name);
            llDaysLayout.addView(tvMonth);

            RecyclerView rvDay = new RecyclerView(mContext);

            // The grid does not scroll on its own, so it does not compete with its container for
            // scrolling.
            rvDay.setNestedScrollingEnabled(false);
            rvDay.setVerticalScrollBarEnabled(false);
            rvDay.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            GridLayoutManager dayGridLayoutManager = new GridLayoutManager(
                    mContext, 7);
            rvDay.setLayoutManager(dayGridLayoutManager);

            SelTwoDaysAdapter selTwoDaysAdapter = new SelTwoDaysAdapter();
            selTwoDaysAdapter
                    .setOnItemClickListener(new OnDaysItemClickListener());
            rvDay.setAdapter(selTwoDaysAdapter);
            // The overridden setNewData below adds leading blank cells, so adapter positions are
            // offset from dayList indexes.
            selTwoDaysAdapter.setNewData(monthItem.dayList);
            adapterList.add(selTwoDaysAdapter);
            llDaysLayout.addView(rvDay);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btv_submit://确定
                if (onSelTimeListener != null) {
                    // Passes the current values, so either one can still be -1 if no range was
                    // completed.
                    onSelTimeListener.onSelTime(lastStartTime, lastEndTime);
                }
                dismiss();
                break;
        }
    }

    /**
     * Works as a three-state selection: with a full range, a tap starts over; with only a start, a
     * tap clears it or completes the range; with nothing set, a tap sets the start.
     */
    private class OnDaysItemClickListener implements
            BaseQuickAdapter.OnItemClickListener {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            SelTwoDaysAdapter daysAdapter = (SelTwoDaysAdapter) adapter;
            CommonDayItem curDayItem = daysAdapter.getItem(position);
            // Ignores null items, days with status 0, and padding cells, which are the items with
            // milliseconds 0 and a null timeList.
            if (curDayItem == null || curDayItem.status == 0 || (curDayItem.milliseconds == 0 && curDayItem.timeList == null)) {
                return;
            }
            // A tap after a full range starts a new selection from this day, with no end day.
            if (lastEndTime > 0) {//上一个操作过有结束时间
                lastSelDayItem = curDayItem;
                lastStartTime = curDayItem.milliseconds;
                lastEndTime = -1;
                tvSubmit.setEnabled(false);
            } else if (lastStartTime > 0) {//只有上一个操作过有开始时间
                // Tapping the chosen start day again clears the selection.
                if (lastStartTime == curDayItem.milliseconds) {//点击的是相同的时间
                    lastSelDayItem = null;
                    lastStartTime = -1;
                    tvSubmit.setEnabled(false);
                } else {
                    boolean allAvailable = true;
                    int startPos;
                    int endPos;
                    // Orders the two days by time, so startPos is never after endPos, whichever
                    // day was tapped first.
                    if (lastStartTime > curDayItem.milliseconds) {//当前操作的时间在上一个时间之前
                        startPos = allDayItems.indexOf(curDayItem);
                        endPos = allDayItems.indexOf(lastSelDayItem);
                    } else {//当前操作日期在上一个时间之后
                        startPos = allDayItems.indexOf(lastSelDayItem);
                        endPos = allDayItems.indexOf(curDayItem);
                    }
                    // Checks from the start index inclusive to the end index exclusive. For
                    // example, indexes 3 to 6 check 3, 4 and 5, so the end day's own status is not
                    // checked. Once one day fails, allAvailable stays false.
                    for (int i = startPos; i < endPos; i++) {
                        if (allAvailable && allDayItems.get(i).status == 1) {
                            allAvailable = true;
                        } else {
                            allAvailable = false;
                        }
                    }
                    if (allAvailable) {
                        // If the earlier day was tapped second, it becomes the start and the old
                        // start becomes the end.
                        if (lastStartTime > curDayItem.milliseconds) {//当前操作的时间在上一个时间之前
                            long oldStartTime = lastStartTime;
                            lastStartTime = curDayItem.milliseconds;
                            lastEndTime = oldStartTime;
                        } else {//当前操作日期在上一个时间之后
                            lastEndTime = curDayItem.milliseconds;
                        }
                    } else {
                        ToastUtil.toast("该时间段内存在客满情况请重新选择");
                    }

                    // If the range is rejected, the start is kept and lastEndTime stays -1, so the
                    // next tap tries another end day.
                    tvSubmit.setEnabled(allAvailable);
                }

            } else {
                lastSelDayItem = curDayItem;
                lastStartTime = curDayItem.milliseconds;
                tvSubmit.setEnabled(false);
            }
            // Every adapter is refreshed, because a range can span months.
            setCurSelInfo();
            for (SelTwoDaysAdapter selTwoDaysAdapter : adapterList) {
                selTwoDaysAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 设置当前选择的信息
     */
    private void setCurSelInfo() {
        if (lastEndTime > 0) {
            tvCurSelTime.setText(DateUtil.format(lastStartTime, "MM月dd日") + "  -  " + DateUtil.format(lastEndTime, "MM月dd日"));
            // Counts whole days between the two times in seconds, with truncation. For example, 1
            // March 00:00 to 4 March 00:00 gives 259200 / 86400 = 3. Results of 0 or less are
            // shown as 1.
            long countNight = (lastEndTime / 1000 - lastStartTime / 1000) / (24 * 3600);
            tvCountNights.setText("共" + (countNight <= 0 ? 1 : countNight) + "晚");
        } else if (lastStartTime > 0) {
            // With only a start day, the text ends in a dash and the night count shows 1.
            tvCurSelTime.setText(DateUtil.format(lastStartTime, "MM月dd日") + "  -  ");
            tvCountNights.setText("共1晚");
        } else {
            tvCurSelTime.setText(null);
            tvCountNights.setText("共1晚");
        }
    }

    /**
     * Receives the start and end times in milliseconds, as stored in the popup.
     */
    public interface OnSelTimeListener {
        void onSelTime(long startTime, long endTime);
    }

    public class SelTwoDaysAdapter extends BaseAdapter<CommonDayItem> {

        @Override
        public void setNewData(@Nullable List<CommonDayItem> data) {
            List<CommonDayItem> newDayItemList = new ArrayList<>();
            // Takes the week position of the first day and adds that many blank cells, unless the
            // value is 7, which adds none. It needs data to be non-null and non-empty.
            int startPos = DateUtil.getWeekPos(data.get(0).milliseconds);
            if (startPos != 7) {
                for (int i = 0; i < startPos; i++) {
                    // Filler items that push the first day into its weekday column.
                    newDayItemList.add(new CommonDayItem());
                }
            }
            newDayItemList.addAll(data);
            super.setNewData(newDayItemList);
        }

        public SelTwoDaysAdapter() {
            super(R.layout.item_pop_sel_two_days);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommonDayItem item) {
            TextView tvDayInfo = helper.getView(R.id.tv_day_info);
            TextView tvDayNumber = helper.getView(R.id.tv_day_number);
            // A padding cell, drawn empty on white.
            if (item.milliseconds == 0 && item.timeList == null) {
                tvDayInfo.setText(null);
                tvDayNumber.setText(null);
                helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                String pDate = DateUtil.format2YMD(item.milliseconds);
                // Labels a day as today, tomorrow or the day after by comparing its formatted date
                // with now plus 0, 1 and 2 days.
                if (pDate.equals(DateUtil.format2YMD(System.currentTimeMillis()))) {
                    tvDayInfo.setText("今天");
                } else if (pDate.equals(DateUtil.format2YMD(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS))) {
                    tvDayInfo.setText("明天");
                } else if (pDate.equals(DateUtil.format2YMD(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 2))) {
                    tvDayInfo.setText("后天");
                } else {
                    tvDayInfo.setText(null);
                }

                tvDayNumber.setText(DateUtil.format(item.milliseconds, "d"));
                // Every branch sets all three colours, because recycled views keep the colours
                // from their last bind.
                if (lastStartTime >= 0) {
                    if (lastEndTime >= 0) {//已经选择过两个时间
                        // The range is inclusive, so both the start day and the end day are
                        // highlighted.
                        if (item.milliseconds >= lastStartTime && item.milliseconds <= lastEndTime) {
                            helper.itemView.setBackgroundColor(Color.parseColor("#ff7252"));
                            tvDayInfo.setTextColor(Color.parseColor("#ffffff"));
                            tvDayNumber.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                            tvDayInfo.setTextColor(Color.parseColor("#464646"));
                            tvDayNumber.setTextColor(Color.parseColor("#464646"));
                        }
                    } else {//只选择了第一个时间
                        if (item.milliseconds == lastStartTime) {
                            helper.itemView.setBackgroundColor(Color.parseColor("#ff7252"));
                            tvDayInfo.setTextColor(Color.parseColor("#ffffff"));
                            tvDayNumber.setTextColor(Color.parseColor("#ffffff"));
                        } else {//非第一个时间
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                            tvDayInfo.setTextColor(Color.parseColor("#464646"));
                            tvDayNumber.setTextColor(Color.parseColor("#464646"));
                        }
                    }
                } else {//未选择时间
                    helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    tvDayInfo.setTextColor(Color.parseColor("#464646"));
                    tvDayNumber.setTextColor(Color.parseColor("#464646"));
                }

                // Applied last, so grey text on unavailable days overrides the selection text
                // colours, while the background stays as set above.
                if (item.status != 1) {
                    tvDayNumber.setTextColor(Color.parseColor("#c6c6c6"));
                    tvDayInfo.setTextColor(Color.parseColor("#c6c6c6"));
                }
            }

        }
    }
}
