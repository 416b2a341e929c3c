/*
 * Binds the list of play dates, marking the selected day with a visible divider. setCurIndex moves
 * the marker and redraws every item, and setNewData moves it back to the first position so a fresh
 * list never keeps an old index.
 */
package com.cn.altara.ui.movie.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.altara.R;
import com.cn.altara.entity.CinemaMovieDateItem;

import java.util.List;

public class MoviePlayDaysAdapter extends BaseAdapter<CinemaMovieDateItem> {
    /**
     * Layout position of the marked date, 0 until changed.
     */
    private int curIndex = 0;

    public MoviePlayDaysAdapter() {
        super(R.layout.item_cinema_movie_play_day);
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CinemaMovieDateItem item) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // Margins are set in both branches because recycled item views keep their earlier layout
        // params. The first item gets none and every other item gets 60dp on the left.
        if(helper.getLayoutPosition() == 0) params.setMargins(0, 0, 0, 0);
        else params.setMargins(DensityUtil.dip2px(60), 0, 0, 0);
        helper.setText(R.id.tv_date, item.dateString);
        if (curIndex == helper.getLayoutPosition()) {
            helper.getView(R.id.view_divider).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so marked and unmarked items
            // keep the same height.
            helper.getView(R.id.view_divider).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNewData(@Nullable List<CinemaMovieDateItem> data) {
        curIndex = 0;
        super.setNewData(data);
    }
}
