/*
 * Loads one activity's details by the id from the intent and fills the banner, the texts and the
 * phone number. It also preselects the first package, but only if that package's status is 1;
 * otherwise it greys out the submit button. The click handlers dial the shown number after asking
 * for CALL_PHONE, expand the intro, pick another package from a cached dialog, open the deal page,
 * and start the purchase of the chosen package, or the login screen if the user is not logged in.
 * A successful purchase, returned under request code 1002, reloads the details, and that reload
 * also throws away the cached dialog.
 */
package com.cn.altara.ui.party;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.IndicatorPointView;
import com.cn.altara.R;
import com.cn.altara.dialog.ActPackagesDialog;
import com.cn.altara.entity.ActDetailRes;
import com.cn.altara.entity.ActPackageItem;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class ActDetailActivity extends BaseActivity {
    @BindView(R.id.banner)
    ImageBanner banner;
    @BindView(R.id.ipv)
    IndicatorPointView indicatorPointView;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.ll_more_intro)
    LinearLayout llMoreIntro;

    @BindView(R.id.rl_sel_card_type)
    RelativeLayout rlSelActPackage;
    @BindView(R.id.tv_sel_card_type)
    TextView tvSelActPackage;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * The package that submit buys. It is set from the first package on a load that offers it, or
     * from the dialog's callback. While it is null, submit does nothing.
     */
    private ActPackageItem curActPackageItem;
    private String actId;
    /**
     * Built lazily on the first change-package tap and cleared on each successful load, so it
     * never shows a stale list.
     */
    private ActPackagesDialog actPackagesDialog;
    private ActDetailRes actDetailRes;

    @Override
    protected void initIntentData(Bundle bundle) {
        // Read as a String and passed unchanged to UriUtils.actDetail.
        actId = bundle.getString("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started from onPostCreate, after onCreate has bound the views, so the response callback
        // can write to them.
        getActDetail();
    }

    private void getActDetail() {
        // The loading dialog is closed in onFinish rather than onSucceed, so it also goes away
        // when the request does not succeed.
        loadingDialog.show();
        HttpManager.request(UriUtils.actDetail(actId), new HttpResponseListener<ActDetailRes>() {
            @Override
            public void onSucceed(ActDetailRes response) {
                // Kept in a field because the click handlers later read packageList and dealUrl
                // from it. The packages dialog is built again from the new list.
                actDetailRes = response;
                actPackagesDialog = null;
                fillActInfo();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillActInfo() {
        // Without a party section, the banner, name, title and intro keep their layout content,
        // while the phone and the package state are still filled below.
        if (actDetailRes.party != null) {
            banner.setBannerStyle(0);
            banner.setImages(actDetailRes.party.introPhotos).start();
            // The indicator gets the photo count and the banner's pager, so three photos give
            // three points that follow the swipes.
            indicatorPointView.setViewPager(actDetailRes.party.introPhotos.size(), banner.getViewPager());
            tvName.setText(actDetailRes.party.name);
            tvTitle.setText(actDetailRes.party.title);
            // Two ideographic spaces (U+3000) indent the first line of the intro, in the style of
            // Chinese paragraphs.
            tvIntro.setText("\u3000\u3000" + actDetailRes.party.intro);
        }

        tvPhone.setText(actDetailRes.telphone);

        // Only the first package's status decides. For example, a list whose first item has status
        // 0 disables submit even if a later item has status 1.
        if (actDetailRes.packageList != null && actDetailRes.packageList.size() > 0 && actDetailRes.packageList.get(0).status == 1) {
            rlSelActPackage.setVisibility(View.VISIBLE);
            curActPackageItem = actDetailRes.packageList.get(0);
            tvSelActPackage.setText("已选择: " + actDetailRes.packageList.get(0).name);
            tvPrice.setText("￥" + MathUtil.formatPrice(actDetailRes.packageList.get(0).price));
        } else {
            // The button stays visible but cannot be tapped, shows a grey background and shows the
            // full label instead of a price.
            tvSubmit.setEnabled(false);
            tvSubmit.setBackgroundColor(Color.parseColor("#d3d3d3"));
            tvSubmit.setText("已报满");
        }
    }

    private void requestPermissions() {
        // Only CALL_PHONE is asked for, under request code 1000.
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
                        // Even on failure, the number is dialed if the permission is in fact held
                        // by now. The settings dialog appears only for a permanent denial; a plain
                        // denial does nothing.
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
    @OnClick({R.id.tv_phone, R.id.ll_more_intro, R.id.tv_change_card, R.id.tv_deal_url, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_phone:
                // An empty phone text skips the permission request entirely.
                if (!TextUtils.isEmpty(tvPhone.getText())) {
                    requestPermissions();
                }
                break;
            case R.id.ll_more_intro:
                // Raising the limit to 100 lines shows the whole intro, and hiding the link makes
                // the expansion one-way.
                tvIntro.setMaxLines(100);
                llMoreIntro.setVisibility(View.GONE);
                break;
            case R.id.tv_change_card:
                // The dialog is built once, with the list from that moment, and again after
                // getActDetail reloads.
                if (actPackagesDialog == null) {
                    actPackagesDialog = new ActPackagesDialog(this, actDetailRes.packageList, new OnCallBackListener<ActPackageItem>() {
                        @Override
                        public void onCallBack(int code, ActPackageItem result) {
                            // The chosen item replaces the current package and updates the label
                            // and price. The code argument is not used.
                            curActPackageItem = result;
                            tvSelActPackage.setText("已选择: " + result.name);
                            tvPrice.setText("￥" + MathUtil.formatPrice(result.price));
                        }
                    });
                }
                actPackagesDialog.show();
                break;
            case R.id.tv_deal_url:
                // This is null until the first load succeeds, so a tap before then does nothing.
                if (actDetailRes != null) {
                    WebViewActivity.start(this, actDetailRes.dealUrl);
                }
                break;
            case R.id.tv_submit:
                if (spManager.isLogin()) {
                    // No package to buy until the details have come.
                    if (curActPackageItem == null) break;
                    Bundle bundle = new Bundle();
                    bundle.putString("key_id", curActPackageItem.id);
                    // The package id goes under key_id. Request code 1002 is the one
                    // onActivityResult checks for a reload.
                    pageJumpHelper.goToOthersForResult(BuyActPackageItemActivity.class, bundle, 1002);
                } else {
                    // The login screen is opened without waiting for a result, so nothing reloads
                    // when it returns.
                    pageJumpHelper.goToOthers(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1002 reloads. A cancelled purchase leaves the screen as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                getActDetail();
            }
        }
    }
}
