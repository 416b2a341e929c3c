/*
 * Loads the home data when the view is created and keeps the tips and calendar months that later
 * dialogs use. The user then picks a service type, a date through a calendar popup, and pets
 * through a multi-select dialog that a pet-list request fills. Each pick that completes the set
 * asks for a price. The price response goes to SubmitBathOrderActivity under request code 1002,
 * and a RESULT_OK from it clears every selection so a new booking starts empty.
 */
package com.cn.altara.ui.bath;

import android.app.Activity;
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.belrovio.view.banner.ImageBanner;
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
import com.cn.altara.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Booking screen for bath (curType 1) or grooming (curType 2). A price is requested only once a
 * type, a date and pets are all chosen, and the submit button is enabled only after a price
 * arrives; a new request clears the old price and disables it until its answer.
 */
public class BathHomeFragment extends BaseFragment implements OnCallBackListener<String[]> {

    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_service_cost)
    TextView tvCost;
    @BindView(R.id.btv_submit)
    TextView tvSubmit;
    @BindView(R.id.ll_bath_intros)
    LinearLayout llBathIntros;
    @BindView(R.id.ll_beauty_intros)
    LinearLayout llBeautyIntros;

    /**
     * Fee text from the home data, shown in the dialog for the fee-standard row; it is null until
     * the home request succeeds.
     */
    private String priceTip;
    /**
     * Hint text from the home data, handed to the date popup when the popup is first built.
     */
    private String daysTip;
    private OptionsPickerView selTypeOptionsView;//选择服务类型
    /**
     * -1 means no type is chosen yet; the time and pet rows refuse to open while it is -1, and the
     * picker stores its row index plus one.
     */
    private int curType = -1;//1洗澡，2美容
    private SelOneDatePop selOneDatePop;
    /**
     * Calendar months from the home data; while this is null, tapping the time row opens nothing.
     */
    private List<CommonMonthItem> monthItemList;
    /**
     * 0 means no date is chosen, and the type and pet callbacks reprice only when this is above
     * zero.
     */
    private long curSelDate;//当前选择的时间（毫秒）
    private SelMultiPetDialog selPetDialog;
    private String curSelPetIds;//当前选中宠物的ids
    /**
     * Latest price response, set by calculatePrice and sent on to the order screen once the type
     * and pet ids are added.
     */
    private CalculateSwimPriceRes swimPriceRes;
    /**
     * Grooming intro image URLs, kept from the home data until grooming is first shown.
     */
    private List<String> beautyIntroImages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("洗澡美容");
        getServerData();
    }

    void getServerData() {
        // The loading dialog is closed in onFinish, not in onSucceed, so it is dismissed on the
        // failure path too.
        loadingDialog.show();
        HttpManager.request(UriUtils.bathHomeData(), new HttpResponseListener<SwimHomeRes>() {
            @Override
            public void onSucceed(SwimHomeRes response) {
                imageBanner.setImages(BannerUtils.getImageUrls(response.bannerList)).start();
                tvRemark.setText(response.tip);
                priceTip = response.priceTip;
                daysTip = response.daysTip;
                monthItemList = response.monthList;
                // Bath intro images are added at once, while grooming ones are only stored in
                // beautyIntroImages and added by showIntroImages the first time grooming is
                // chosen.
                fillBathIntroImages(BannerUtils.getImageUrls(response.introPhotos));
                beautyIntroImages = BannerUtils.getImageUrls(response.introPhotos2);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the bath intro list with one centre-cropped ImageView per URL, in list order; an
     * empty list leaves the layout empty.
     */
    private void fillBathIntroImages(List<String> imageList) {
        llBathIntros.removeAllViews();
        for (String imageUrl : imageList) {
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(baseActivity, imageUrl, imageView);
            llBathIntros.addView(imageView);
        }
    }

    /**
     * Same as fillBathIntroImages but for the grooming layout; only showIntroImages calls it.
     */
    private void fillBeautyIntroImages(List<String> imageList) {
        llBeautyIntros.removeAllViews();
        for (String imageUrl : imageList) {
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(baseActivity, imageUrl, imageView);
            llBeautyIntros.addView(imageView);
        }
    }

    /**
     * Shows the image list for curType and hides the other one. The grooming list is filled lazily
     * on its first show, when it still has no children and the home data has brought its images.
     */
    private void showIntroImages(){
        // Only type 1 shows the bath list; type 2 falls through to the else branch.
        if (curType == 1){
            if (llBathIntros.getVisibility() != View.VISIBLE){
                llBathIntros.setVisibility(View.VISIBLE);
            }
            if (llBeautyIntros.getVisibility() != View.GONE){
                llBeautyIntros.setVisibility(View.GONE);
            }
        } else {
            if (llBeautyIntros.getChildCount() == 0 && beautyIntroImages != null){
                fillBeautyIntroImages(beautyIntroImages);
            }
            if (llBeautyIntros.getVisibility() != View.VISIBLE){
                llBeautyIntros.setVisibility(View.VISIBLE);
            }
            if (llBathIntros.getVisibility() != View.GONE){
                llBathIntros.setVisibility(View.GONE);
            }
        }
    }

    void showSelTypePop() {
        // The picker is built once and reused, and its listener reads the fragment's current
        // fields each time a row is chosen.
        if (selTypeOptionsView == null) {
            selTypeOptionsView = new OptionsPickerView.Builder(baseActivity, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is 0 for bath and 1 for grooming, so row 0 gives curType 1. Picking
                    // the type that is already set changes nothing and sends no request.
                    if (curType != options1 + 1) {
                        tvType.setText(options1 == 0 ? "洗澡" : "美容");
                        curType = options1 + 1;
                        showIntroImages();
                        // For example, with a date and pets already set, switching from bath to
                        // grooming asks for a grooming price at once; with either one missing,
                        // only the label and images change.
                        if (curSelDate > 0 && !TextUtils.isEmpty(curSelPetIds)) {
                            calculatePrice();
                        }
                    }
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2f)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink)).build();
            // The row order must match the mapping in the listener: row 0 is bath and row 1 is
            // grooming.
            List<String> typeItems = new ArrayList<>();
            typeItems.add("洗澡");
            typeItems.add("美容");
            selTypeOptionsView.setPicker(typeItems);
        }
        selTypeOptionsView.show();
    }

    /**
     * The dialog is created once with this fragment as its callback, and later calls only pass in
     * the fresh pet list; the current ids are handed to show each time.
     */
    void showSelPetPop(List<PetItem> petList) {
        if (selPetDialog == null) {
            selPetDialog = new SelMultiPetDialog(baseActivity, petList, this);
        } else {
            selPetDialog.setPetDatas(petList);
        }
        selPetDialog.show(curSelPetIds);
    }

    /**
     * Fetches the stored user's pets each time the pet row is opened and then opens the selection
     * dialog with them.
     */
    void getMyPetList() {
        loadingDialog.show();
        HttpManager.request(UriUtils.myPetList(spManager.getUser().uuid), new HttpResponseListener<MyPetListRes>() {
            @Override
            public void onSucceed(MyPetListRes response) {
                showSelPetPop(response.petList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Callback from the pet dialog. Code 1 carries the chosen ids in result[0] and their display
     * text in result[1]; any other code opens the add-pet screen.
     */
    @Override
    public void onCallBack(int code, String[] result) {
        if (code == 1) {
            curSelPetIds = result[0];
            tvPet.setText(result[1]);
            // The pet row only opens once a type is set, so only the date is checked here before
            // repricing.
            if (curSelDate > 0) calculatePrice();
        } else {
            pageJumpHelper.goToOthers(AddPetActivity.class);
        }
    }

    void calculatePrice() {
        tvCost.setText(null);
        tvSubmit.setEnabled(false);
        loadingDialog.show();
        HttpManager.request(UriUtils.calculateBathPrice(curType, spManager.getUser().uuid, curSelPetIds, curSelDate), new HttpResponseListener<CalculateSwimPriceRes>() {
            @Override
            public void onSucceed(CalculateSwimPriceRes response) {
                // Kept so the submit button can forward it.
                swimPriceRes = response;
                // Grooming is labelled as a deposit: curType 2 shows 订金 ￥ followed by
                // MathUtil.formatPrice(sum), while curType 1 shows only ￥ and that value.
                tvCost.setText((curType == 1 ? "" : "订金 ") + "￥" + MathUtil.formatPrice(response.sum));
                tvSubmit.setEnabled(true);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code the submit button uses; a RESULT_OK from that screen resets
        // every choice and leaves submit disabled until a new price arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            //下单成功，重新选择数据
            curType = -1;
            tvType.setText(null);
            curSelDate = 0;
            tvTime.setText(null);
            curSelPetIds = null;
            tvPet.setText(null);
            tvCost.setText(null);
            tvSubmit.setEnabled(false);
        }
    }

    @OnClick({R.id.tv_type, R.id.tv_time, R.id.tv_pet, R.id.btv_submit, R.id.ll_toll_standard})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toll_standard:
                new CommonMsgDialog(baseActivity, priceTip).show();
                break;
            case R.id.tv_type:
                showSelTypePop();
                break;
            case R.id.tv_time:
                // Date and pets both need a type first, because the price request carries it.
                if (curType == -1) {
                    ToastUtil.toast("请先选择服务类型");
                    break;
                }
                // No calendar until the home data has brought it.
                if (monthItemList == null) break;
                // Built once with the current daysTip and monthItemList; its listener stores each
                // chosen time in milliseconds.
                if (selOneDatePop == null) {
                    selOneDatePop = new SelOneDatePop(baseActivity, imageBanner, 2,daysTip,monthItemList, new SelOneDatePop.OnSelTimeListener() {
                        @Override
                        public void onSelTime(long resultMillSeconds) {
                            curSelDate = resultMillSeconds;
                            // Formatted as month, day, hour and minute.
                            tvTime.setText(DateUtil.format(curSelDate, "MM月dd日 HH:mm"));
                            // The time row only opens once a type is set, so only the pets are
                            // checked before repricing.
                            if (!TextUtils.isEmpty(curSelPetIds)) calculatePrice();
                        }
                    });
                }
                selOneDatePop.show();
                break;
            case R.id.tv_pet:
                // The pet lookup uses the stored user's uuid, so the user must be logged in before
                // the list is requested.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    break;
                }
                if (curType == -1) {
                    ToastUtil.toast("请先选择服务类型");
                    break;
                }
                getMyPetList();
                break;
            case R.id.btv_submit:
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    break;
                }
                // The price response is reused as the order payload: the current type and pet ids
                // are written into it before it is serialized into the bundle under key_data.
                swimPriceRes.type = curType;
                swimPriceRes.petIds = curSelPetIds;
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_data", swimPriceRes);
                // Request code 1002 routes the result back to onActivityResult in this fragment.
                pageJumpHelper.goToOthersForResult(SubmitBathOrderActivity.class, bundle, 1002);
                break;
        }
    }
}
