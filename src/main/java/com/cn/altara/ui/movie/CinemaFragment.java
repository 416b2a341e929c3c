/*
 * Shows a cinema screen with a promotional banner, a clipped pager of movie posters, and the play
 * days and showtimes of the selected movie. Once the views are set up, getMovieList fetches the
 * home data and fillMovieInfo fills the banner and pager, starting on the first movie and its
 * first day. The fields curMovieItem and curMovieDayItem hold the current selection. A page change
 * resets both, a day click replaces only the day, and a showtime click reads both to open the
 * ticket screen.
 */
package com.cn.altara.ui.movie;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belrovio.adapter.pager.BaseImagePagerAdapter;
import com.cn.belrovio.base.BaseFragment;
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
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.movie.adapter.MoviePlayDaysAdapter;
import com.cn.altara.ui.movie.adapter.MoviePlayTimesAdapter;
import com.cn.altara.utils.BannerUtils;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: 电影放映页面
 */
public class CinemaFragment extends BaseFragment {
    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.view_pager)
    ClipViewPager clipViewPager;
    @BindView(R.id.ll_view_pager)
    LinearLayout llViewPager;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Horizontal list of the selected movie's play days, bound to R.id.ll_dates.
     */
    @BindView(R.id.ll_dates)
    RecyclerView rvDays;
    @BindView(R.id.recycler_view)
    RecyclerView rvPlayTimes;

    private MoviePlayDaysAdapter moviePlayDaysAdapter;
    private MoviePlayTimesAdapter moviePlayTimesAdapter;
    private List<CommonContentItem> bannerList;
    /**
     * Movie whose poster is selected in the pager; it stays null until a response with at least
     * one movie has been handled.
     */
    private CinemaMovieItem curMovieItem;
    /**
     * Day chosen from curMovieItem.dateList; its filmingList feeds the showtime list and supplies
     * the id sent when a showtime is clicked.
     */
    private CinemaMovieDateItem curMovieDayItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cinema, container, false);
        // Binding must happen before the view is returned, because onViewCreated uses the bound
        // fields right away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("影院");

        // ViewPager takes the margin in pixels; passing true to setPageTransformer draws the pages
        // in reverse order while ScaleTransformer resizes them.
        clipViewPager.setPageMargin(6);
        clipViewPager.setPageTransformer(true, new ScaleTransformer());
        // Forwards touches on the surrounding LinearLayout to the pager, so a swipe that starts
        // beside the pager still moves the posters.
        llViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return clipViewPager.dispatchTouchEvent(motionEvent);
            }
        });

        rvDays.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
        moviePlayDaysAdapter = new MoviePlayDaysAdapter();
        moviePlayDaysAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Highlights the tapped day, then swaps the showtimes to that day's showings of
                // the movie currently selected in the pager.
                moviePlayDaysAdapter.setCurIndex(position);
                curMovieDayItem = curMovieItem.dateList.get(position);
                moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);
            }
        });
        rvDays.setAdapter(moviePlayDaysAdapter);
        rvPlayTimes.setLayoutManager(new LinearLayoutManager(baseActivity));
        // Turning off nested scrolling lets the showtime list move with its scrolling parent
        // instead of scrolling by itself.
        rvPlayTimes.setNestedScrollingEnabled(false);
        moviePlayTimesAdapter = new MoviePlayTimesAdapter();
        moviePlayTimesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The ticket screen receives the showing's int id under key_id and the selected
                // movie's head picture under key_image.
                Bundle bundle = new Bundle();
                bundle.putInt("key_id", curMovieDayItem.filmingList.get(position).id);
                bundle.putString("key_image", curMovieItem.headPic);
                pageJumpHelper.goToOthers(BuyMovieTicketActivity.class, bundle);
            }
        });
        rvPlayTimes.setAdapter(moviePlayTimesAdapter);
        // The fetch comes last because fillMovieInfo writes into both adapters created above.
        getMovieList();
    }

    private void getMovieList() {
        // The dialog is dismissed in the listener's onFinish callback.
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

    private void fillMovieInfo(final CinemaHomeRes response) {
        // The list is kept in a field so the click listener can look up the clicked banner's type
        // and content by its position.
        bannerList = response.bannerList;
        imageBanner.setImages(BannerUtils.getImageUrls(bannerList)).start();
        imageBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                PageJumpUtils.directJump(baseActivity, bannerList.get(position).type, bannerList.get(position).content);
            }
        });

        if (response.movieList != null && response.movieList.size() > 0) {
            // ViewPager keeps this many pages alive on each side of the current one, so every
            // poster page stays created.
            clipViewPager.setOffscreenPageLimit(response.movieList.size());
            List<String> images = new ArrayList<>();
            for (CinemaMovieItem movieItem : response.movieList) {
                images.add(movieItem.headPic);
            }
            clipViewPager.setAdapter(new BaseImagePagerAdapter(baseActivity, images));
            // Before any page change arrives, the first movie and its first day are shown.
            curMovieItem = response.movieList.get(0);
            tvName.setText(curMovieItem.name);
            tvTitle.setText(curMovieItem.title);
            moviePlayDaysAdapter.setNewData(curMovieItem.dateList);
            curMovieDayItem = curMovieItem.dateList.get(0);
            moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);
            // Each page change selects that movie, shows its name and title, and resets the days
            // and showtimes to its first date.
            clipViewPager.addOnPageChangeListener(new MyOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    curMovieItem = response.movieList.get(position);
                    tvName.setText(curMovieItem.name);
                    tvTitle.setText(curMovieItem.title);
                    moviePlayDaysAdapter.setNewData(curMovieItem.dateList);
                    curMovieDayItem = curMovieItem.dateList.get(0);
                    moviePlayTimesAdapter.setNewData(curMovieDayItem.filmingList);
                }
            });
            // Posted so the jump runs after the pager has been laid out. With 5 or more movies it
            // jumps to index 2, with 3 or 4 to index 1, and with fewer it stays on 0. For example,
            // with 4 movies it moves to item 1, which fires onPageSelected and refreshes the text
            // and lists.
            clipViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (response.movieList.size() >= 5) {
                        clipViewPager.setCurrentItem(2);
                    } else if (response.movieList.size() >= 3) {
                        clipViewPager.setCurrentItem(1);
                    }
                }
            });
        }
    }
}
