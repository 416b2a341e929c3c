/*
 * Booking home for swimming: loads the page content, lets the user pick a date and pets, prices
 * the booking, and hands it to SubmitSwimOrderActivity. getServerData fills the banner, intro
 * images and remark, and keeps the price tip, days tip and month list for later dialogs. The date
 * pop listener and this fragment's own pet-dialog callback share curSelDate and curSelPetIds, and
 * each one calls calculatePrice only when the other is already set. Submit is enabled only by a
 * successful price response. A RESULT_OK return for request 1002 clears every selection.
 */
package com.cn.altara.ui.swim;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.OnBannerListener;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelMultiPetDialog;
import com.cn.altara.dialog.commonselday.SelOneDatePop;
import com.cn.altara.entity.CalculateSwimPriceRes;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.entity.MyPetListRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.entity.SwimHomeRes;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.BannerUtils;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.List;

/**
 * 描述：游泳
 */
public class SwimHomeFragment extends BaseFragment implements OnCallBackListener<String[]> {
    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.ll_intros)
    LinearLayout llIntros;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_service_cost)
    TextView tvCost;
    @BindView(R.id.tv_service_cost_ori)
    TextView tvOriCost;
    @BindView(R.id.btv_submit)
    TextView tvSubmit;

    /**
     * Chosen appointment in milliseconds; 0 means no date is chosen, which the pet callback tests.
     */
    private long curSelDate;
    /**
     * Pet ids from the pet dialog's result[0]; null or empty means none are chosen, which the date
     * listener tests.
     */
    private String curSelPetIds;
    private SelOneDatePop selOneDatePop;
    private List<CommonMonthItem> monthItemList;
    /**
     * Text shown by the dialog behind ll_toll_standard, null until the home data arrives.
     */
    private String priceTip;
    private String daysTip;
    private SelMultiPetDialog selPetDialog;
    /**
     * Latest price response; submit forwards it after writing the chosen pet ids into it.
     */
    private CalculateSwimPriceRes swimPriceRes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swim_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("游泳");
        // The strike-through is set once here, while calculatePrice only changes the text.
        tvOriCost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        getServerData();
    }

    private void getServerData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.swimHomeData(), new HttpResponseListener<SwimHomeRes>() {
            @Override
            public void onSucceed(final SwimHomeRes response) {
                // The click listener captures this response, so a position indexes the same
                // bannerList whose URLs fill the banner.
                imageBanner.setImages(BannerUtils.getImageUrls(response.bannerList)).start();
                imageBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        PageJumpUtils.directJump(baseActivity, response.bannerList.get(position).type, response.bannerList.get(position).content);
                    }
                });
                tvRemark.setText(response.tip);
                priceTip=response.priceTip;
                daysTip=response.daysTip;
                monthItemList=response.monthList;
                fillIntroImages(BannerUtils.getImageUrls(response.introPhotos));
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillIntroImages(List<String> imageList) {
        // Clearing first keeps a repeated load from stacking a second set of images.
        llIntros.removeAllViews();
        for (String imageUrl : imageList) {
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(baseActivity, imageUrl, imageView);
            llIntros.addView(imageView);
        }
    }

    private void showSelPetPop(List<PetItem> petList) {
        if (selPetDialog == null) {
            // The dialog is built with the first list and afterwards only refreshed, and it opens
            // with the current ids preselected.
            selPetDialog = new SelMultiPetDialog(baseActivity, petList, this);
        } else {
            selPetDialog.setPetDatas(petList);
        }
        selPetDialog.show(curSelPetIds);
    }

    private void getMyPetList() {
        loadingDialog.show();
        // The pet list is fetched again on each tap, so pets added in the meantime appear.
        HttpManager.request(UriUtils.myPetList(spManager.getUser().uuid), new HttpResponseListener<MyPetListRes>() {
            @Override
            public void onSucceed(final MyPetListRes response) {
                showSelPetPop(response.petList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void calculatePrice() {
        // The old price goes, and submit waits for the new one.
        tvCost.setText(null);
        tvOriCost.setText(null);
        tvSubmit.setEnabled(false);
        loadingDialog.show();

        // Prices the current user, pet ids and date; only onSucceed re-enables submit, so a failed
        // request leaves it disabled and the price blank.
        HttpManager.request(UriUtils.calculateSwimPrice(spManager.getUser().uuid, curSelPetIds, curSelDate),new HttpResponseListener<CalculateSwimPriceRes>() {
            @Override
            public void onSucceed(CalculateSwimPriceRes response) {
                swimPriceRes=response;
                tvCost.setText("￥" + MathUtil.formatPrice(response.sum));
                // For example, originalSum 80 and sum 64 shows "￥64" with "￥80" struck out;
                // otherwise the struck text is cleared.
                if (response.originalSum>response.sum) {
                    tvOriCost.setText("￥" + MathUtil.formatPrice(response.originalSum));
                }
                else {
                    tvOriCost.setText(null);
                }
                tvSubmit.setEnabled(true);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onCallBack(int code, String[] result) {
        // Code 1 carries the pet selection as ids in result[0] and display text in result[1]; any
        // other code opens the add-pet page.
        if (code == 1) {
            curSelPetIds = result[0];
            tvPet.setText(result[1]);
            // The price is requested only once a date exists, and the date listener covers the
            // reverse order.
            if (curSelDate > 0) {
                calculatePrice();
            }
        } else {
            pageJumpHelper.goToOthers(AddPetActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // SubmitSwimOrderActivity sets RESULT_OK after both success and failure, so
                    // either outcome resets date, pets, prices and submit here.
                    curSelDate=0;
                    tvTime.setText(null);
                    curSelPetIds=null;
                    tvPet.setText(null);
                    tvCost.setText(null);
                    tvOriCost.setText(null);
                    tvSubmit.setEnabled(false);
                    break;
            }
        }
    }

    @Override
    @OnClick({R.id.tv_time, R.id.tv_pet, R.id.btv_submit, R.id.ll_toll_standard})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                // The pop is built on the first tap with the daysTip and monthItemList held at
                // that moment, once the home data has brought the calendar. Home data that arrives
                // later does not reach it.
                if (monthItemList == null) return;
                if (selOneDatePop == null) {
                    selOneDatePop = new SelOneDatePop(baseActivity, imageBanner, 2,daysTip, monthItemList, new SelOneDatePop.OnSelTimeListener() {
                        @Override
                        public void onSelTime(long resultMillSeconds) {
                            // The date is stored before formatting, and the price is requested
                            // only when pets are already chosen.
                            curSelDate = resultMillSeconds;
                            tvTime.setText(DateUtil.format(curSelDate, "MM月dd日 HH:mm"));
                            if (!TextUtils.isEmpty(curSelPetIds)) {
                                calculatePrice();
                            }
                        }
                    });
                }
                selOneDatePop.show();
                break;
            case R.id.tv_pet:
                // Pets belong to the logged-in user, so a logged-out user goes to login instead of
                // the pet list.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                getMyPetList();
                break;
            case R.id.ll_toll_standard:
                new CommonMsgDialog(baseActivity, priceTip).show();
                break;
            case R.id.btv_submit:
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                // The chosen ids are copied into the response because the order activity submits
                // swimPriceRes.petIds.
                swimPriceRes.petIds=curSelPetIds;
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_data", swimPriceRes);
                // Request code 1002 is the one onActivityResult checks to reset the form.
                pageJumpHelper.goToOthersForResult(SubmitSwimOrderActivity.class, bundle,1002);
                break;
        }
    }

}
