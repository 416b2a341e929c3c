/*
 * Popup for picking a single day (SEL_DAY) or a day and then a time slot (SEL_TIME) from month
 * data. The constructor flattens every month's days into allDayItems and builds a month-by-month
 * calendar of SelDaysAdapter2 grids, plus, in SEL_TIME, a horizontal SelDaysAdapter strip and a
 * four-column SelTimesAdapter grid. curDayItem and curTimeItem hold the choice, and day picks from
 * the calendar or the strip are pushed to every month grid so the highlight moves between months.
 * SEL_DAY reports a tapped day at once, while SEL_TIME reports the chosen time's milliseconds when
 * submit passes its checks.
 */
package com.cn.altara.dialog.commonselday;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.base.BasePopupWindow;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.entity.CommonDayItem;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.entity.CommonTimeItem;

import java.util.ArrayList;
import java.util.List;

public class SelOneDatePop extends BasePopupWindow {
    public static final int SEL_DAY = 1;   //选择日期
    public static final int SEL_TIME = 2;  //选择时间

    private RecyclerView rvSelDays;  //下面的日期选择列表
    private RecyclerView rvSelTimes; //所有时间

    private LinearLayout llDaysLayout;  //展开的日期视图
    private TextView tvSelTips;
    private View llSelDaysRoot;

    private ImageView ivClose;       //关闭按钮

    private CommonDayItem curDayItem; //选择的日期
    private CommonTimeItem curTimeItem; //选择的时间
    private SelDaysAdapter selDaysAdapter;
    private SelTimesAdapter selTimesAdapter;
    private OnSelTimeListener onSelTimeListener;

    private int selType;

    /**
     * Holds the same day objects as the month lists, in order, so strip positions and indexOf on a
     * calendar item refer to one shared sequence.
     */
    private final List<CommonDayItem> allDayItems = new ArrayList<>();
    /**
     * One adapter per month grid, kept so a pick in any month can redraw all of them.
     */
    private final List<SelDaysAdapter2> adapter2List = new ArrayList<>(); //每月的日历

    /**
     * 类初始化
     *
     * @param context
     * @param parentView
     * @param selType              SEL_DAY、SEL_TIME
     * @param monthItems
     * @param onSelTimeListener
     */
    public SelOneDatePop(BaseActivity context, View parentView,
                         int selType, String selTips,
                         List<CommonMonthItem> monthItems,
                         OnSelTimeListener onSelTimeListener) {
        super(context, parentView);
        this.selType = selType;
        this.onSelTimeListener = onSelTimeListener;

        for (CommonMonthItem monthItem : monthItems) {
            allDayItems.addAll(monthItem.dayList);
        }

        //关闭按钮
        ivClose = findView(R.id.iv_close);

        //选择时间
        rvSelTimes = findView(R.id.rv_times);

        //选择日期
        rvSelDays = findView(R.id.rv_days_h);
        rvSelDays.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        //预约日历
        llDaysLayout = findView(R.id.ll_days_30);
        tvSelTips = findView(R.id.tv_sel_tips);
        tvSelTips.setText(selTips);
        //事件监听
        setOnClickListener(ivClose, this);
        setOnClickListener(R.id.iv_sel_days, this);
        setOnClickListener(R.id.btv_submit, this);

        llSelDaysRoot = findView(R.id.ll_sel_days_root);

        // SEL_DAY opens straight on the calendar with a back icon; SEL_TIME starts on the strip
        // and time grid with the calendar hidden.
        if (selType == SEL_DAY) {
            rvSelDays.setVisibility(View.INVISIBLE);
            rvSelTimes.setVisibility(View.INVISIBLE);
            llSelDaysRoot.setVisibility(View.VISIBLE);
            ivClose.setImageResource(R.drawable.icon_title_back);
            setSelDayData(monthItems);
        } else {
            rvSelDays.setVisibility(View.VISIBLE);
            rvSelTimes.setVisibility(View.VISIBLE);
            llSelDaysRoot.setVisibility(View.GONE);

            selDaysAdapter = new SelDaysAdapter(allDayItems);
            rvSelDays.setAdapter(selDaysAdapter);
            rvSelTimes.setLayoutManager(new GridLayoutManager(context, 4));
            // The calendar is built before setSelTimeData, so its grids draw with no day
            // highlighted; setCurDayPos then picks the first available day for the strip, but the
            // grids learn of a day only on the next pick.
            setSelDayData(monthItems);
            setSelTimeData();
        }
    }

    @Override
    public int createPopupLayout() {
        return R.layout.pop_sel_one_date;
    }

    // 设置日期选择
    private void setSelDayData(List<CommonMonthItem> monthItems) {
        llDaysLayout.removeAllViews();
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object, giving an 18dp top margin, is shared by every month title.
        llParams.setMargins(0, DensityUtil.dip2px(18f), 0, 0);
        for (CommonMonthItem monthItem : monthItems) {
            TextView tvMonth = new TextView(mContext);
            tvMonth.setLayoutParams(llParams);
            tvMonth.setTextSize(18f);
            tvMonth.setTextColor(Color.parseColor("#464646"));
            tvMonth.setText(monthItem.name);
            llDaysLayout.addView(tvMonth);

            RecyclerView rvDay = new RecyclerView(mContext);
            rvDay.setNestedScrollingEnabled(false); // 禁用滑动惯性
            rvDay.setVerticalScrollBarEnabled(false);
            rvDay.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            rvDay.setLayoutManager(new GridLayoutManager(mContext, 7));
            SelDaysAdapter2 selDaysAdapter2 = new SelDaysAdapter2();
            adapter2List.add(selDaysAdapter2);
            rvDay.setAdapter(selDaysAdapter2);
            // notifyData with the current day, null on the first build, sets the initial
            // highlight.
            selDaysAdapter2.setNewData(monthItem.dayList);
            selDaysAdapter2.notifyData(curDayItem);
            selDaysAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    CommonDayItem dayItem = ((SelDaysAdapter2) adapter).getItem(position);
                    // Blank padding cells have milliseconds 0 and unavailable days a status other
                    // than 1, so taps on either are ignored.
                    if (dayItem != null && dayItem.milliseconds > 0 && dayItem.status == 1) {
                        for (SelDaysAdapter2 adapter2 : adapter2List) {
                            adapter2.notifyData(dayItem);
                        }
                        //选择日期直接回调并关闭，选择时间的收起日历
                        if (selType == SEL_DAY) {
                            curDayItem = dayItem;
                            if (onSelTimeListener != null) {
                                onSelTimeListener.onSelTime(curDayItem.milliseconds);
                            }
                            dismiss();
                        } else {
                            llSelDaysRoot.setVisibility(View.GONE);
                            ivClose.setImageResource(R.drawable.icon_close_black);

                            // Finds the tapped calendar day in the flattened list so the strip
                            // selects and scrolls to the matching position.
                            int curPos = allDayItems.indexOf(dayItem);
                            selDaysAdapter.setCurSelDayPos(rvSelDays, curPos, true);
                            selDaysAdapter.notifyData();
                            curDayItem = dayItem;
                            selTimesAdapter.setNewData(curDayItem.timeList);

                            // Keeps the previously chosen time index when the new day has that
                            // many slots and that slot is available; an unavailable slot falls
                            // back to the first available one, and with a shorter list neither
                            // branch runs.
                            if (selTimesAdapter.curSelTimePos < curDayItem.timeList.size()) {
                                if (curDayItem.timeList.get(selTimesAdapter.curSelTimePos).status != 1) {
                                    setCurTimePos();
                                } else {
                                    curTimeItem = curDayItem.timeList.get(selTimesAdapter.curSelTimePos);
                                }
                            }
                        }
                    }
                }
            });
            llDaysLayout.addView(rvDay);
        }
    }


    private void setSelTimeData() {
        //当前设置的日期
        setCurDayPos();
        // setCurDayPos leaves curDayItem null only when no day has status 1, and then no time
        // adapter is created or attached.
        if (curDayItem == null) {
            ToastUtil.toast("无可选择日期");
        } else {
            selTimesAdapter = new SelTimesAdapter(curDayItem.timeList);

            //当前设置的时间
            setCurTimePos();

            //日期选择事件监听
            selDaysAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selDaysAdapter.setCurSelDayPos(rvSelDays, position, false);
                    selDaysAdapter.notifyData();

                    // Any strip position can be picked, available or not; the calendar grids then
                    // highlight it only if its status is 1.
                    curDayItem = allDayItems.get(position);
                    for (SelDaysAdapter2 adapter2 : adapter2List) {
                        adapter2.notifyData(curDayItem);
                    }
                    selTimesAdapter.setNewData(curDayItem.timeList);

                    setCurTimePos();
                    // setCurTimePos changes curTimeItem only when it finds an available slot, so
                    // with none the old day's time is still held; it is then replaced by the new
                    // day's first slot, which submit rejects if its status is 0.
                    if (!curDayItem.timeList.contains(curTimeItem)) {
                        curTimeItem = curDayItem.timeList.get(0);
                    }
                }
            });

            selTimesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Unavailable slots ignore taps, leaving the previous choice in place.
                    if (curDayItem.timeList.get(position).status == 1) {
                        selTimesAdapter.curSelTimePos = position;
                        selTimesAdapter.notifyDataSetChanged();
                        curTimeItem = curDayItem.timeList.get(position);
                    }
                }
            });
            rvSelTimes.setAdapter(selTimesAdapter);
        }
    }

    /**
     * 设置当前条件的日期
     */
    private void setCurDayPos() {
        // Picks the first day with status 1; with none, curDayItem and the strip position stay as
        // they were.
        for (int i = 0; i < allDayItems.size(); i++) {
            if (allDayItems.get(i).status == 1) {
                selDaysAdapter.setCurSelDayPos(rvSelDays, i, false);
                selDaysAdapter.notifyData();
                curDayItem = allDayItems.get(i);
                break;
            }
        }
    }

    /**
     * 设置当前条件的时间
     */
    private void setCurTimePos() {
        // Picks the first available slot of curDayItem; with none, curTimeItem and curSelTimePos
        // keep their old values.
        for (int i = 0; i < curDayItem.timeList.size(); i++) {
            if (curDayItem.timeList.get(i).status == 1) {
                curTimeItem = curDayItem.timeList.get(i);
                selTimesAdapter.curSelTimePos = i;
                selTimesAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void show() {
        // Each reopening in SEL_TIME starts on the strip and time grid even if the calendar was
        // left open.
        if (selType == SEL_TIME) {
            if (llSelDaysRoot.getVisibility() == View.VISIBLE) {
                llSelDaysRoot.setVisibility(View.GONE);
                ivClose.setImageResource(R.drawable.icon_close_black);
            }
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btv_submit:
                // Only status 0 counts as unavailable here, so a missing choice or status 0 shows
                // a toast and keeps the popup open.
                if (selType == SEL_DAY && (curDayItem == null || curDayItem.status == 0)) {
                    ToastUtil.toast("所选日期不可用");
                } else if (selType == SEL_TIME && (curTimeItem == null || curTimeItem.status == 0)) {
                    ToastUtil.toast("所选时间不可用");
                } else {
                    if (selType == SEL_DAY) { //选择日期
                        onSelTimeListener.onSelTime(curDayItem.milliseconds);
                    } else { //选择时间
                        onSelTimeListener.onSelTime(curTimeItem.milliseconds);
                    }
                    dismiss();
                }
                break;
            case R.id.iv_close:
                // In SEL_TIME the close button first acts as back, folding an open calendar, and
                // only a further press dismisses.
                if (selType == SEL_TIME && llSelDaysRoot.getVisibility() == View.VISIBLE) {
                    llSelDaysRoot.setVisibility(View.GONE);
                    ivClose.setImageResource(R.drawable.icon_close_black);
                } else {
                    dismiss();
                }
                break;
            case R.id.iv_sel_days:
                // Opens the calendar and turns the close button into a back button until the
                // calendar is folded again.
                if (llSelDaysRoot.getVisibility() != View.VISIBLE) {
                    llSelDaysRoot.setVisibility(View.VISIBLE);
                    ivClose.setImageResource(R.drawable.icon_title_back);
                }
                break;
        }
    }

    /**
     * 选择时间成功的监听器
     */
    public interface OnSelTimeListener {
        void onSelTime(long time);
    }
}
