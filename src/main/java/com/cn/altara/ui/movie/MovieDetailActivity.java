/*
 * Shows one movie's details and lets the user reserve seats, open the agreements or call the
 * listed phone number. The movie id comes in as a string through initIntentData. The layout is
 * bound in onCreate, and onPostCreate then requests the detail for that id to fill the banner,
 * text fields and phone. Clicks go through onClick. Reserving requires login and passes the id on
 * as an int, while tapping a non-empty phone number asks for the call permission before dialing
 * the shown text.
 */
package com.cn.altara.ui.movie;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.altara.R;
import com.cn.altara.entity.MovieDetailRes;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Class: 电影详情页面
 */
public class MovieDetailActivity extends BaseActivity {
    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_movie_title)
    TextView tvTitle;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_player)
    TextView tvPlayer;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.iv_more_intro)
    ImageView ivMoreIntro;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    /**
     * Read from the intent as a string; the reserve click parses it with Integer.parseInt, so it
     * must hold decimal digits there.
     */
    private String movieId;

    @Override
    protected void initIntentData(Bundle bundle) {
        movieId = bundle.getString("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shown before the request and dismissed in the listener's onFinish.
        loadingDialog.show();
        HttpManager.request(UriUtils.movieDetail(movieId), new HttpResponseListener<MovieDetailRes>() {
            @Override
            public void onSucceed(MovieDetailRes response) {
                fillMovieInfo(response.movie);
                // The phone text is set even when the movie part is null, and the call flow later
                // dials whatever this view shows.
                tvPhone.setText(response.telephone);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillMovieInfo(MovieDetailRes.MovieDetail movieDetail) {
        // When the response has no movie, every detail view keeps its layout default.
        if (movieDetail != null) {
            imageBanner.setImages(movieDetail.introPhotos).start();
            tvName.setText(movieDetail.name);
            tvTitle.setText(movieDetail.title);
            tvDuration.setText("时长: " + movieDetail.duration);
            tvTime.setText("上映日期: " + movieDetail.releaseTime);
            tvPlayer.setText(movieDetail.player);
            tvIntro.setText(movieDetail.intro);
            // For example, a price of 35 shows as "¥ 35 ／座".
            tvPrice.setText("¥ " + movieDetail.price + " ／座");
        }
    }

    private void requestPermissions() {
        final String[] callPermissions = {Manifest.permission.CALL_PHONE};
        // Request code 1000 tags this CALL_PHONE request.
        AndPermission.with(this)
                .requestCode(1000)
                .permission(callPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Even in the success callback the granted list is checked again. If the
                        // permission is held, the call uses the number currently shown; if not, a
                        // settings dialog opens under the same request code.
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else {
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置").show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // A failed request still dials if CALL_PHONE turns out to be held. The
                        // settings dialog, with code 10001, appears only when the denial is
                        // permanent; any other denial does nothing.
                        if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else {
                            if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                                AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置").show();
                            }
                        }
                    }
                }).start();
    }

    @Override
    @OnClick({R.id.tv_movie_deal, R.id.tv_refund_deal, R.id.tv_reserve, R.id.iv_more_intro, R.id.tv_phone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reserve:
                // 预约
                if (!spManager.isLogin()) {
                    // A user who is not logged in goes to the login screen and has to tap reserve
                    // again afterwards.
                    pageJumpHelper.goToOthers(LoginActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", Integer.parseInt(movieId));
                    pageJumpHelper.goToOthers(CinemaActivity.class, bundle);
                }
                break;
            case R.id.iv_more_intro:
                // A cap of 999 lines in effect removes the limit; hiding the arrow makes the
                // expansion one-way.
                tvIntro.setMaxLines(999);
                ivMoreIntro.setVisibility(View.GONE);
                break;
            case R.id.tv_phone:
                // An empty number skips the permission request entirely.
                if (!TextUtils.isEmpty(tvPhone.getText())) {
                    requestPermissions();
                }
                break;
            case R.id.tv_movie_deal:
                WebViewActivity.startMovieDeal(this);
                break;
            case R.id.tv_refund_deal:
                WebViewActivity.startRefundDeal(this);
                break;
        }
    }
}
