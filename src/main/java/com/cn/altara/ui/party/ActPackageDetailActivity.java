/*
 * Shows one activity package, fetched by its integer id: a banner of photos, the name, title,
 * intro, flow text, price and contact phone. After layout, the intro and flow texts are each cut
 * to three lines when longer, with a link that expands them. The response also supplies a month
 * list and a date notice, which are only stored here and passed on, together with the package
 * object, when submit opens the purchase screen. Other clicks dial the phone after a CALL_PHONE
 * request, open the buy or refund agreement pages, or close the screen.
 */
package com.cn.altara.ui.party;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.IndicatorPointView;
import com.cn.altara.R;
import com.cn.altara.entity.ActPackageDetail;
import com.cn.altara.entity.ActPackageDetailRes;
import com.cn.altara.entity.ActServiceContentItem;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class ActPackageDetailActivity extends BaseActivity {
    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.ipv)
    IndicatorPointView indicatorPointView;
    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_package_title)
    TextView tvPackageTitle;
    @BindView(R.id.tv_packager_intro)
    TextView tvPackageIntro;
    @BindView(R.id.ll_more_intro)
    LinearLayout llMoreIntro;
    @BindView(R.id.tv_flow_intro)
    TextView tvFlowIntro;
    @BindView(R.id.ll_flow_intro)
    LinearLayout llFlowIntro;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * This is the id sent to UriUtils.actPackageDetail.
     */
    private int packageId;
    /**
     * The month list stays null until a load succeeds, and submit turns it into JSON text for the
     * purchase screen.
     */
    private List<CommonMonthItem> dateList;
    private String dateNotice;

    private ActPackageDetail actPackageDetail;

    @Override
    protected void initIntentData(Bundle bundle) {
        packageId = bundle.getInt("key_id");
        // Bundle.getInt returns 0 for a missing key, so both a missing id and an explicit 0 become
        // package 1.
        if (packageId == 0) {
            packageId = 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_package_detail);
        ButterKnife.bind(this);

        imageBanner = (ImageBanner) findViewById(R.id.banner);
        //设置是否自动轮播（不设置则默认自动）
        imageBanner.isAutoPlay(false);
        // The request starts right after binding, so the views exist when the response arrives.
        getActPackageDetail();
    }

    private void getActPackageDetail() {
        loadingDialog.show();
        HttpManager.request(UriUtils.actPackageDetail(packageId), new HttpResponseListener<ActPackageDetailRes>() {
            @Override
            public void onSucceed(ActPackageDetailRes response) {
                // The phone, notice and months are kept from the same response that fills the
                // views, so submit sends data from one load.
                setActData(response.activityPackage);
                tvPhone.setText(response.telphone);
                dateNotice = response.dateNotice;
                dateList = response.monthList;
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void setActData(ActPackageDetail actPackageDetail) {
        // The package is kept for submit, which passes it as a Serializable.
        this.actPackageDetail = actPackageDetail;
        imageBanner.setBannerStyle(0);
        imageBanner.setImages(actPackageDetail.introPhotos).start();
        indicatorPointView.setViewPager(actPackageDetail.introPhotos.size(), imageBanner.getViewPager());

        tvPackageName.setText(actPackageDetail.name);
        tvPackageTitle.setText(actPackageDetail.title);
        tvPackageIntro.setText(actPackageDetail.intro);
        // The line count is read in a posted Runnable because before layout getLineCount returns
        // 0. Traced: five wrapped lines are cut to three and the expand link is shown; two lines
        // are shown whole.
        tvPackageIntro.post(new Runnable() {
            @Override
            public void run() {
                if (tvPackageIntro.getLineCount() > 3) {
                    tvPackageIntro.setMaxLines(3);
                    llMoreIntro.setVisibility(View.VISIBLE);
                }
                // The text becomes visible only after the check has run, whichever branch was
                // taken.
                tvPackageIntro.setVisibility(View.VISIBLE);
            }
        });

        tvFlowIntro.setText(actPackageDetail.flow);
        // The flow text gets the same three-line check, with its own expand link.
        tvFlowIntro.post(new Runnable() {
            @Override
            public void run() {
                if (tvFlowIntro.getLineCount() > 3) {
                    tvFlowIntro.setMaxLines(3);
                    llFlowIntro.setVisibility(View.VISIBLE);
                }
                tvFlowIntro.setVisibility(View.VISIBLE);
            }
        });
        // The price is formatted by MathUtil.formatPrice and prefixed with the yuan sign.
        tvPrice.setText("￥" + MathUtil.formatPrice(actPackageDetail.price));
    }

    private void requestPermissions() {
        // Same flow as the phone button on the activity screen: CALL_PHONE under request code
        // 1000.
        final String[] callPermissions = {Manifest.permission.CALL_PHONE};
        AndPermission.with(this)
                .requestCode(1000)
                .permission(callPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Successfully.
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else {
                            // Failure.
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // The number is dialed if the permission is held anyway. The settings
                        // dialog appears only after a permanent denial.
                        if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                            AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }
                })
                .start();
    }

    @Override
    @OnClick({R.id.ll_more_intro, R.id.tv_phone, R.id.tv_agreement1, R.id.tv_agreement2, R.id.tv_submit, R.id.ll_flow_intro, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_more_intro:
                // Raising the limit to 100 lines shows the full intro, and hiding the link keeps
                // it expanded.
                tvPackageIntro.setMaxLines(100);
                llMoreIntro.setVisibility(View.GONE);
                break;
            case R.id.tv_phone:
                // Nothing is requested when no phone number has been shown.
                if (!TextUtils.isEmpty(tvPhone.getText())) {
                    requestPermissions();
                }
                break;
            case R.id.ll_flow_intro:
                // This expands the flow text in the same one-way manner as the intro.
                tvFlowIntro.setMaxLines(100);
                llFlowIntro.setVisibility(View.GONE);
                break;
            case R.id.tv_agreement1:
                // This opens a fixed purchase agreement page; it needs no package data.
                WebViewActivity.startBuyDeal(this);
                break;
            case R.id.tv_submit:
                if (spManager.isLogin()) {
                    Bundle bundle = new Bundle();
                    // The purchase screen receives three items: the package object under key_data,
                    // the month list as JSON text under key_info, and the date notice under
                    // key_title.
                    bundle.putSerializable("key_data", actPackageDetail);
                    bundle.putString("key_info", JSON.toJSONString(dateList));
                    bundle.putString("key_title", dateNotice);
                    pageJumpHelper.goToOthers(BuyActPackageActivity.class, bundle);
                } else {
                    // A user who is not logged in goes to login and must tap submit again
                    // afterwards.
                    pageJumpHelper.goToOthers(LoginActivity.class);
                }
                break;
            case R.id.tv_agreement2:
                // This opens a fixed refund agreement page.
                WebViewActivity.startRefundDeal(this);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds ActServiceContentItem rows to the item_train_course_names layout: each row shows the
     * item's headPic in iv_icon and its name in tv_name.
     */
    class PackageIntroAdapter extends BaseAdapter<ActServiceContentItem> {

        public PackageIntroAdapter(List<ActServiceContentItem> contentItemList) {
            super(R.layout.item_train_course_names, contentItemList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ActServiceContentItem item) {
            ImageView ivIcon = helper.getView(R.id.iv_icon);
            // The image is loaded with mContext, the adapter's context, into the row's icon view.
            imageLoader.displayImage(mContext, item.headPic, ivIcon);
            helper.setText(R.id.tv_name, item.name);
        }
    }
}
