/*
 * Shows one card type fetched by the "key_type" extra: an intro-photo banner, name, title and
 * intro, the dealer's name and phone, and the first sub-type with its price. The chosen sub-type
 * is held in curSelCardType. CardTypesDialog can replace it, and submitting passes its id to
 * BuyCardActivity, or sends the user to login if they are not logged in. Tapping the phone number
 * asks for CALL_PHONE through AndPermission and then dials the number shown. The dealer link opens
 * in WebViewActivity. If there are no sub-types, or the first one's status is not 1, the submit
 * button is disabled and marked as sold out.
 */
package com.cn.altara.ui.card;

import android.Manifest;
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
import com.cn.altara.dialog.CardTypesDialog;
import com.cn.altara.entity.CardDetailRes;
import com.cn.altara.entity.CardTypeItem;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class CardDetailActivity extends BaseActivity {

    @BindView(R.id.banner)
    ImageBanner banner;
    @BindView(R.id.ipv)
    IndicatorPointView indicatorPointView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.ll_more_intro)
    LinearLayout llMoreIntro;
    @BindView(R.id.tv_deal_name)
    TextView tvDealName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.rl_sel_card_type)
    RelativeLayout rlSelCardType;
    @BindView(R.id.tv_sel_card_type)
    TextView tvSelCardType;

    /**
     * Type key from the "key_type" extra; it is used only to build the detail request.
     */
    private String cardType;
    /**
     * Created on the first "change card" tap from the sub-type list of the loaded detail, then
     * only shown again after that.
     */
    private CardTypesDialog cardTypesDialog;
    /**
     * Stays null until the detail request succeeds.
     */
    private CardDetailRes cardDetailRes;
    /**
     * The sub-type whose id is passed on at submit. It is set to the first sub-type on load and
     * replaced by each choice in the dialog.
     */
    private CardTypeItem curSelCardType;

    @Override
    protected void initIntentData(Bundle bundle) {
        this.cardType = bundle.getString("key_type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadingDialog.show();
        HttpManager.request(UriUtils.cardDetail(cardType), new HttpResponseListener<CardDetailRes>() {
            @Override
            public void onSucceed(CardDetailRes response) {
                cardDetailRes = response;
                // fillCardInfo reads only the field, so the assignment has to come first.
                fillCardInfo();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillCardInfo() {
        // A missing card leaves the banner and texts empty, but the dealer, phone and sub-type
        // section below are still filled.
        if (cardDetailRes.card != null) {
            banner.setBannerStyle(0);
            banner.setImages(cardDetailRes.card.introPhotos).start();
            // The indicator gets the photo count so its dots match the banner pages; introPhotos
            // is dereferenced here, so it must be non-null when card is.
            indicatorPointView.setViewPager(cardDetailRes.card.introPhotos.size(), banner.getViewPager());
            tvName.setText(cardDetailRes.card.name);
            tvTitle.setText(cardDetailRes.card.title);
            tvIntro.setText(cardDetailRes.card.intro);
        }
        tvDealName.setText(cardDetailRes.dealName);
        tvPhone.setText(cardDetailRes.telphone);
        // A selection is offered only when the first sub-type exists and has status 1. With an
        // empty list, or a first entry with status 0, the else branch disables submit and
        // curSelCardType stays null.
        if (cardDetailRes.subList != null && cardDetailRes.subList.size() > 0
                && cardDetailRes.subList.get(0).status == 1) {
            rlSelCardType.setVisibility(View.VISIBLE);
            curSelCardType = cardDetailRes.subList.get(0);
            tvSelCardType.setText("已选择: " + cardDetailRes.subList.get(0).name);
            // The price shown is the selected sub-type's price, not a card-level price.
            tvPrice.setText("￥" + MathUtil.formatPrice(cardDetailRes.subList.get(0).price));
        } else {
            tvSubmit.setEnabled(false);
            tvSubmit.setBackgroundColor(Color.parseColor("#d3d3d3"));
            tvSubmit.setText("已售馨");
        }
    }

    private void requestPermissions() {
        // The callbacks below get request code 1000 for this request.
        final String[] callPermissions = {Manifest.permission.CALL_PHONE};
        AndPermission.with(this).requestCode(1000).permission(callPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Grants are re-checked before dialing. The number dialed is whatever
                        // tvPhone shows, that is, the loaded telphone.
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            // 判断多个权限
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else {
                            // If the grant check fails, a settings dialog opens under the same
                            // request code.
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Even on the failure path the permission may already be held, so it is
                        // checked again and the call goes ahead. Otherwise a settings prompt (code
                        // 10001) appears only when the denial is permanent; a plain denial does
                        // nothing.
                        if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                            PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                        } else {
                            if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                                AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置")
                                        .show();
                            }
                        }
                    }
                }).start();
    }

    @Override
    @OnClick({R.id.ll_more_intro, R.id.tv_phone, R.id.tv_deal_url, R.id.tv_change_card, R.id.tv_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            // 更多简介
            case R.id.ll_more_intro:
                // Lifting the line limit shows the full intro. Hiding the "more" row makes this
                // expansion one-way.
                tvIntro.setMaxLines(100);
                llMoreIntro.setVisibility(View.GONE);
                break;
            // 打开经销商主页
            case R.id.tv_deal_url:
                if (cardDetailRes != null) {
                    // Guarded because the dealer URL exists only after the detail has loaded.
                    WebViewActivity.start(this, cardDetailRes.dealUrl);
                }
                break;
            // 电话
            case R.id.tv_phone:
                // With no number shown, no permission is requested.
                if (!TextUtils.isEmpty(tvPhone.getText())) {
                    requestPermissions();
                }
                break;
            // 换个卡
            case R.id.tv_change_card:
                if (cardTypesDialog == null) {
                    // The callback updates the selection, its label and the displayed price
                    // together, so what is shown always matches what submit sends.
                    cardTypesDialog = new CardTypesDialog(this, cardDetailRes.subList,
                            new OnCallBackListener<CardTypeItem>() {
                                @Override
                                public void onCallBack(int requestCode, CardTypeItem result) {
                                    curSelCardType = result;
                                    tvSelCardType.setText("已选择: " + result.name);
                                    tvPrice.setText("￥" + MathUtil.formatPrice(result.price));
                                }
                            });
                }
                cardTypesDialog.show();
                break;
            // 领取卡
            case R.id.tv_submit:
                if (spManager.isLogin()) {
                    // Nothing to buy until the detail has loaded.
                    if (curSelCardType == null) break;
                    Bundle bundle = new Bundle();
                    // Read back as "key_id" by BuyCardActivity.initIntentData.
                    bundle.putInt("key_id", curSelCardType.id);
                    pageJumpHelper.goToOthers(BuyCardActivity.class, bundle);
                } else {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                }
                break;
        }
    }
}
