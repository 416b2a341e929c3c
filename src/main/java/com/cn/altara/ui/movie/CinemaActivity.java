/*
 * Cinema home screen: a banner carousel, a swipeable pager of movie posters, and for the current
 * movie a row of play days and a list of showtimes. One request started in onCreate feeds
 * fillMovieInfo, which sets the banners and, when movies exist, fills the pager and selects the
 * first movie and its first day. The selection is kept in curMovieItem and curMovieDayItem; page
 * changes and day clicks update them, and showtime clicks read them to open BuyMovieTicketActivity
 * with the showing id and poster. A "key_id" above 0 in the intent picks which movie page is shown
 * first.
 */
package com.cn.altara.ui.movie;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belrovio.adapter.pager.BaseImagePagerAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.MyOnPageChangeListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.view.ClipViewPager;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.OnBannerListener;
import com.cn.belrovio.view.banner.transformer.ScaleTransformer;
import com.cn.altara.R;
import com.cn.altara.entity.CinemaHomeRes;
import com.cn.altara.entity.CinemaMovieDateItem;
import com.cn.altara.entity.CinemaMovieItem;
import com.cn.altara.entity.CommonContentItem;
import com.cn.altara.ui.movie.adapter.MoviePlayDaysAdapter;
import com.cn.altara.ui.movie.adapter.MoviePlayTimesAdapter;
import com.cn.altara.utils.BannerUtils;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class CinemaActivity extends BaseActivity {

    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_view_pager)
    LinearLayout llViewPager;
    @BindView(R.id.view_pager)
    ClipViewPager viewPager;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_dates)
    RecyclerView rvDays;
    @BindView(R.id.recycler_view)
    RecyclerView rvPlayTimes;

    /**
     * Kept so the banner click handler can look up the type and content for a clicked position.
     */
    private List<CommonContentItem> bannerList;
    /**
     * Movie to show first; Bundle.getInt gives 0 when "key_id" is missing, which leads to the
     * default page choice.
     */
    private int movieId;
    /**
     * Null until data arrives with at least one movie; the day and showtime click handlers read
     * it.
     */
    private CinemaMovieItem curMovieItem;
    /**
     * Day whose showtimes are listed; set to the first day of each newly chosen movie and changed
     * by day clicks.
     */
    private CinemaMovieDateItem curMovieDayItem;
    private MoviePlayDaysAdapter moviePlayDaysAdapter;
    private MoviePlayTimesAdapter moviePlayTimesAdapter;

    @Override
    protected void initIntentData(Bundle bundle) {
        movieId = bundle.getInt("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cinema);

        ButterKnife.bind(this);

        // Pages are spaced by 6 pixels and scaled by ScaleTransformer as they slide.
        viewPager.setPageMargin(6);
        viewPager.setPageTransformer(true, new ScaleTransformer());
        // Touches on the surrounding layout are forwarded to the pager, so swiping beside the
        // visible page also moves it.
        llViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        rvDays.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviePlayDaysAdapter = new MoviePlayDaysAdapter();
        moviePlayDaysAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked index is taken from curMovieItem.dateList, which holds only because
                // the days adapter is always given that same list.
                moviePlayDaysAdapter.setCurIndex(position);
                curMovieDayItem = curMovieItem.dateList.get(position);
                moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);
            }
        });
        rvDays.setAdapter(moviePlayDaysAdapter);

        rvPlayTimes.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off for the showtime list.
        rvPlayTimes.setNestedScrollingEnabled(false);
        moviePlayTimesAdapter = new MoviePlayTimesAdapter();
        moviePlayTimesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The id comes from the day chosen last, since the showtime list always shows
                // curMovieDayItem.filmingList.
                bundle.putInt("key_id", curMovieDayItem.filmingList.get(position).id);
                bundle.putString("key_image", curMovieItem.headPic);
                pageJumpHelper.goToOthers(BuyMovieTicketActivity.class, bundle);
            }
        });
        rvPlayTimes.setAdapter(moviePlayTimesAdapter);

        getMovieList();
    }

    /**
     * 获取影院首页数据
     */
    private void getMovieList() {
        loadingDialog.show();
        HttpManager.request(UriUtils.cinemaHomeData(), new HttpResponseListener<CinemaHomeRes>() {
            @Override
            public void onSucceed(CinemaHomeRes response) {
                fillMovieInfo(response);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 填充电影信息
     */
    private void fillMovieInfo(final CinemaHomeRes response) {
        bannerList = response.bannerList;
        // Banner images come from the URL list that BannerUtils builds from bannerList.
        imageBanner.setImages(BannerUtils.getImageUrls(bannerList)).start();
        imageBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The banner's type and content decide where PageJumpUtils.directJump goes.
                PageJumpUtils.directJump(getThisActivity(), bannerList.get(position).type, bannerList.get(position).content);
            }
        });

        // With no movies, only the banners are set; the pager and lists stay empty and the
        // selection fields stay null.
        if (response.movieList == null || response.movieList.size() <= 0) {
            return;
        }

        // The offscreen limit equals the movie count, so every poster page stays loaded.
        viewPager.setOffscreenPageLimit(response.movieList.size());
        List<String> images = new ArrayList<>();
        for (CinemaMovieItem movieItem : response.movieList) {
            images.add(movieItem.headPic);
        }
        viewPager.setAdapter(new BaseImagePagerAdapter(this, images));

        curMovieItem = response.movieList.get(0);
        tvName.setText(curMovieItem.name);
        moviePlayDaysAdapter.setNewData(curMovieItem.dateList);
        // The first day is selected by default, which needs a non-empty dateList for the movie.
        curMovieDayItem = curMovieItem.dateList.get(0);
        moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);

        // Swiping to another movie resets the days and showtimes to that movie's first day.
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curMovieItem = response.movieList.get(position);
                tvName.setText(curMovieItem.name);
                moviePlayDaysAdapter.setNewData(curMovieItem.dateList);
                curMovieDayItem = curMovieItem.dateList.get(0);
                moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);
            }
        });

        // The first page choice is posted to run later, after the adapter and the page listener
        // are in place, so a move fires onPageSelected and refreshes the lists.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // With a movieId, the matching movie's page is shown; if none matches, page 0
                // stays. Otherwise, 6 movies open at page 2, 3 or 4 movies at page 1, and 1 or 2
                // stay at page 0.
                if (movieId > 0) {
                    for (CinemaMovieItem movieItem : response.movieList) {
                        if (movieItem.id == movieId) {
                            viewPager.setCurrentItem(response.movieList.indexOf(movieItem));
                            break;
                        }
                    }
                } else if (response.movieList.size() >= 5) {
                    viewPager.setCurrentItem(2);
                } else if (response.movieList.size() >= 3) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }
}
