/*
 * Binds one showtime row per CinemaMovieInfo: start and end times, language and price, plus a
 * struck-through original price shown only when it is higher than the current price.
 */
package com.cn.altara.ui.movie.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.altara.R;
import com.cn.altara.entity.CinemaMovieInfo;

public class MoviePlayTimesAdapter extends BaseAdapter<CinemaMovieInfo> {
    public MoviePlayTimesAdapter() {
        super(R.layout.item_cinema_movie_play_time);
    }

    @Override
    protected void convert(BaseViewHolder helper, CinemaMovieInfo item) {
        helper.setText(R.id.tv_start_time, item.beginTimeString);
        helper.setText(R.id.tv_end_time, item.endTimeString + " 散场");
        helper.setText(R.id.tv_language, item.language);
        helper.setText(R.id.tv_price, "￥" + item.price);
        TextView tvOri = helper.getView(R.id.tv_price_ori);
        // E.g. original 45 and price 30 shows "￥45" struck through. An equal or lower original
        // price leaves the field empty, which also hides any strike flag left on a recycled view.
        if (item.originalPrice > item.price) {
            tvOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线
            tvOri.setText("￥" + item.originalPrice);
        } else {
            tvOri.setText(null);
        }
    }
}
