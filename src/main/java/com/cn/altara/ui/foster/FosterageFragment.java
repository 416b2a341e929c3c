/*
 * Shows the pet-fostering home screen: a banner, intro pictures, a stay date range, a pet choice
 * and two houses that can be booked. When the view is created it sets a one-night placeholder
 * range and loads the home data. The home data fills the banner, the intros, the calendar months,
 * the notices, the server's date range and both houses. Choosing pets or a new date range
 * re-requests house status for the current startTime, endTime and curSelPetIds, and the reply
 * replaces both houses. Tapping a house opens BuyFosterActivity with those values and the house
 * id; a RESULT_OK return resets the range and pets and reloads everything.
 */
package com.cn.altara.ui.foster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.OnBannerListener;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelMultiPetDialog;
import com.cn.altara.dialog.commonselday.SelTwoDaysPop;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.entity.FosteHouseStatusRes;
import com.cn.altara.entity.FosterDogHomeRes;
import com.cn.altara.entity.House;
import com.cn.altara.entity.MyPetListRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.BannerUtils;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.List;

/**
 * 宠物寄养
 */
public class FosterageFragment extends BaseFragment implements OnCallBackListener<String[]> {
    @BindView(R.id.banner)
    ImageBanner banner;
    @BindView(R.id.ll_intros)
    LinearLayout llIntros;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_start_time_info)
    TextView tvStartTimeInfo;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_end_time_info)
    TextView tvEndTimeInfo;
    @BindView(R.id.tv_count_days)
    TextView tvCountDays;
    @BindView(R.id.tv_pet)
    TextView tvPet;

    @BindView(R.id.tv_order_common)
    TextView tvOrderCommon;
    @BindView(R.id.tv_order_vip)
    TextView tvOrderVip;
    @BindView(R.id.tv_price_1)
    TextView tvPrice1;
    @BindView(R.id.tv_price_2)
    TextView tvPrice2;
    @BindView(R.id.iv_house_1)
    ImageView ivHouse1;
    @BindView(R.id.iv_house_2)
    ImageView ivHouse2;
    @BindView(R.id.tv_house_1)
    TextView tvHouse1;
    @BindView(R.id.tv_house_2)
    TextView tvHouse2;
    @BindView(R.id.ll_house_1)
    View llHouse1;
    @BindView(R.id.ll_house_2)
    View llHouse2;

    /**
     * Calendar months from the home data; it stays null until that arrives, and while null the
     * date picker will not open.
     */
    private List<CommonMonthItem> monthItemList;
    /**
     * The server's default stay range, applied to the labels as soon as the home data arrives.
     */
    private FosterDogHomeRes.HomeTime homeTime;
    /**
     * Text for the price-rule dialog; null until the home data has arrived.
     */
    private String priceIntro;
    private String daysTip;

    /**
     * The current stay range in milliseconds. Only setSelTimeInfo writes it, and it is sent with
     * house status requests and with bookings.
     */
    private long startTime;
    private long endTime;
    private SelTwoDaysPop selTwoDaysPop;
    private SelMultiPetDialog selPetDialog;
    /**
     * Pet ids from the pet dialog, cleared after a completed booking; house status is only
     * requested while this is non-empty.
     */
    private String curSelPetIds;
    /**
     * The first two entries of the latest house list; null until a list arrives, and while null
     * the house taps do nothing.
     */
    private House house1, house2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fosterage, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("寄养");
        // Placeholder range from now to a day later until homeTime from the server replaces it
        // in getFosterHomeData.
        setSelTimeInfo(System.currentTimeMillis(), System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        // The first house picture starts selected; nothing in this class changes that selection
        // later.
        ivHouse1.setSelected(true);
        getFosterHomeData();
    }

    /**
     * Loads banners, intro photos, notices, calendar months, price text, the default range and the
     * houses in one request. The loading dialog is closed in onFinish rather than in onSucceed.
     */
    private void getFosterHomeData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.fosterHomeData(), new HttpResponseListener<FosterDogHomeRes>() {
            @Override
            public void onSucceed(final FosterDogHomeRes response) {
                banner.setImages(BannerUtils.getImageUrls(response.bannerList)).start();
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The response is final so the click listener can still read bannerList
                        // when a banner is tapped later.
                        PageJumpUtils.directJump(baseActivity, response.bannerList.get(position).type, response.bannerList.get(position).content);
                    }
                });

                //图文介绍
                fillIntroImages(BannerUtils.getImageUrls(response.introPhotos));
                daysTip = response.dateNotice;
                homeTime = response.homeTime;
                monthItemList = response.monthList;
                priceIntro = response.priceIntro;
                // Replaces the placeholder range with the server's range, which also recomputes
                // the night count.
                setSelTimeInfo(homeTime.beginTime, homeTime.endTime);
                setHouseInfo(response.houseList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Stores the range and shows both dates with their day tags, plus the night count. Nights are
     * whole days between the two instants with the remainder dropped: 10:00 on the 1st to 10:00 on
     * the 3rd gives 172800 s / 86400 = 2. Anything under 24 hours gives 0 and is shown as 1, as is
     * a negative span.
     */
    private void setSelTimeInfo(long startMillSeconds, long endMillSeconds) {
        this.startTime = startMillSeconds;
        this.endTime = endMillSeconds;

        tvStartTime.setText(DateUtil.format(startMillSeconds, "MM月dd日"));
        tvStartTimeInfo.setText(DateUtil.getDateTag(startMillSeconds));

        tvEndTime.setText(DateUtil.format(endMillSeconds, "MM月dd日"));
        tvEndTimeInfo.setText(DateUtil.getDateTag(endMillSeconds));

        long startS = startMillSeconds / 1000;
        long endS = endMillSeconds / 1000;
        long days = (endS - startS) / (24 * 3600);
        tvCountDays.setText((days > 0 ? days : 1) + "晚");
    }

    /**
     * Uses only the first two houses of the list, so the list needs at least two entries and later
     * entries are ignored. A house with status 1 enables both its order button and its tile; any
     * other status disables both, and a disabled tile ignores taps.
     */
    private void setHouseInfo(List<House> houseList) {
        house1 = houseList.get(0);
        house2 = houseList.get(1);
        imageLoader.displayImage(baseActivity, house1.headPic, ivHouse1);
        imageLoader.displayImage(baseActivity, house2.headPic, ivHouse2);

        tvHouse1.setText(house1.name);
        tvHouse2.setText(house2.name);
        tvPrice1.setText(house1.priceTag);
        tvPrice2.setText(house2.priceTag);

        tvOrderCommon.setEnabled(house1.status == 1);
        llHouse1.setEnabled(house1.status == 1);

        tvOrderVip.setEnabled(house2.status == 1);
        llHouse2.setEnabled(house2.status == 1);

        // Status 2 labels the button as full; any other status gives back the layout's 立即预订, so
        // a stay with a free room after a full one reads right. Statuses other than 1 stay disabled.
        if (house1.status == 2) {
            tvOrderCommon.setText("已满房");
        } else {
            tvOrderCommon.setText("立即预订");
        }
        if (house2.status == 2) {
            tvOrderVip.setText("已满房");
        } else {
            tvOrderVip.setText("立即预订");
        }
    }

    /**
     * Clears the previous images first so that a reload does not append a second set; it adds one
     * center-cropped ImageView per URL, in list order.
     */
    private void fillIntroImages(List<String> photoUrls) {
        llIntros.removeAllViews();
        for (String url : photoUrls) {
            ImageView iv = new ImageView(baseActivity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(baseActivity, url, iv);
            llIntros.addView(iv);
        }
    }

    /**
     * Refreshes both houses for the current range and pets. While no pet is chosen it does
     * nothing, so dates picked first leave the home-data houses in place until a pet is picked.
     */
    private void getHouseStatus() {
        if (!TextUtils.isEmpty(curSelPetIds)) {
            loadingDialog.show();
            HttpManager.request(UriUtils.fosterHouseStatus(startTime, endTime, curSelPetIds), new HttpResponseListener<FosteHouseStatusRes>() {
                @Override
                public void onSucceed(FosteHouseStatusRes response) {
                    setHouseInfo(response.houseList);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reads the stored user's uuid, so it needs a logged-in user; the tv_pet click checks this
     * before calling it.
     */
    private void getMyPetList() {
        loadingDialog.show();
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

    /**
     * One dialog is reused across opens and given the fresh pet list each time; this fragment
     * receives its result.
     */
    private void showSelPetPop(List<PetItem> petList) {
        if (selPetDialog == null) {
            selPetDialog = new SelMultiPetDialog(baseActivity, petList, 2, this);
        } else {
            selPetDialog.setPetDatas(petList);
        }
        selPetDialog.show();
    }

    /**
     * Type 1 carries the picked pets: result[0] is kept as the id string sent to the server, and
     * result[1] is shown in tvPet before house status is refreshed. Any other type opens
     * AddPetActivity.
     */
    @Override
    public void onCallBack(int type, String[] result) {
        if (type == 1) {
            curSelPetIds = result[0];
            tvPet.setText(result[1]);
            getHouseStatus();
        } else {
            pageJumpHelper.goToOthers(AddPetActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used to start BuyFosterActivity below. After a completed
        // booking the screen starts over with a placeholder range, no pet and fresh home data.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            setSelTimeInfo(System.currentTimeMillis(), System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
            curSelPetIds = null;
            tvPet.setText(null);
            getFosterHomeData();
        }
    }

    @Override
    @OnClick({R.id.tv_pet, R.id.ll_toll_standard, R.id.ll_sel_days, R.id.ll_house_1, R.id.ll_house_2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pet:
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                getMyPetList();
                break;
            case R.id.ll_toll_standard:
                // Shows priceIntro, which is still null before the home data has arrived.
                new CommonMsgDialog(baseActivity, priceIntro).show();
                break;
            case R.id.ll_sel_days:
                // Created on first open with daysTip and monthItemList as they are at that moment.
                // Later home-data reloads are not passed to an existing pop. No calendar until the
                // home data has brought it.
                if (monthItemList == null) return;
                if (selTwoDaysPop == null) {
                    selTwoDaysPop = new SelTwoDaysPop(baseActivity, banner, daysTip, monthItemList, new SelTwoDaysPop.OnSelTimeListener() {
                        @Override
                        public void onSelTime(long startMillSeconds, long endMillSeconds) {
                            // A new range updates the labels and re-requests house status, which
                            // only goes out if pets have been chosen.
                            setSelTimeInfo(startMillSeconds, endMillSeconds);
                            getHouseStatus();
                        }
                    });
                }
                selTwoDaysPop.show();
                break;
            case R.id.ll_house_1:
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                // No house to book until the home data or a house status has come.
                if (house1 == null) return;
                // BuyFosterActivity gets the stay range, this house's id and the chosen pet ids,
                // which are null when no pet was picked; it reports back under 1002.
                Bundle b = new Bundle();
                b.putLong("startTime", startTime);
                b.putLong("endTime", endTime);
                b.putInt("houseId", house1.id);
                b.putString("petId", curSelPetIds);

                pageJumpHelper.goToOthersForResult(BuyFosterActivity.class, b, 1002);
                break;
            case R.id.ll_house_2:
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    return;
                }
                // Same as the first house but sends house2's id.
                if (house2 == null) return;
                Bundle b2 = new Bundle();
                b2.putLong("startTime", startTime);
                b2.putLong("endTime", endTime);
                b2.putInt("houseId", house2.id);
                b2.putString("petId", curSelPetIds);
                pageJumpHelper.goToOthersForResult(BuyFosterActivity.class, b2, 1002);
                break;
        }
    }
}
