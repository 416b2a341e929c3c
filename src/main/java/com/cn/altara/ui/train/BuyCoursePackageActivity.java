/*
 * Lets a user pick a training date and one of their pets for a course package, then hands the
 * filled-in course to the order screen. The course, the list of selectable dates and a notice text
 * arrive in the launch bundle, and onCreate shows the package name and price. Choosing a date and
 * a pet writes curSelDate, petId and petName straight into the shared TrainCourseDetail. Submit
 * forwards that object only once both are set. The pet list is fetched on first use and fetched
 * again after a pet is added, and a paid order closes this screen with RESULT_OK.
 */
package com.cn.altara.ui.train;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.SelPetDialog;
import com.cn.altara.dialog.commonselday.SelOneDatePop;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.entity.MyPetListRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.entity.TrainCourseDetail;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;

import java.util.List;

/**
 * 描    述：选择训狗时间
 */

public class BuyCoursePackageActivity extends BaseActivity  implements OnCallBackListener<PetItem> {

    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    private SelOneDatePop selOneDatePop;
    /**
     * Shared course object: the date and pet handlers change it in place, and the same instance is
     * serialized into the bundle for the order screen.
     */
    private TrainCourseDetail trainCourseDetail;
    /**
     * Parsed from the JSON string under "key_info" and handed to the date popup as its selectable
     * dates.
     */
    private List<CommonMonthItem> dateList;
    private String dateNotice;
    /**
     * Milliseconds of the chosen day; zero means nothing has been picked yet, which is what submit
     * checks.
     */
    private long curSelDate;

    /**
     * Stays null until the first successful fetch, which is how the pet click tells whether to
     * load first.
     */
    private List<PetItem> petList;
    private SelPetDialog selPetDialog;

    @Override
    protected void initIntentData(Bundle bundle) {
        trainCourseDetail = (TrainCourseDetail) bundle.getSerializable("key_data");
        String dateString = bundle.getString("key_info");
        dateList = JSON.parseArray(dateString, CommonMonthItem.class);

        dateNotice = bundle.getString("key_title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_course_package);
        ButterKnife.bind(this);
        tvPackageName.setText(trainCourseDetail.name);
        tvPrice.setText("￥" + MathUtil.formatPrice(trainCourseDetail.price));
    }

    private void showSelPetPop() {
        // The dialog is built once with the list current at that moment; later lists reach it
        // through setPetDatas instead.
        if (selPetDialog == null) {
            selPetDialog = new SelPetDialog(this, petList, this);
        }
        selPetDialog.show();
    }

    /**
     * isShow picks what happens after a fetch: true opens the picker for the first time, false
     * refreshes the existing picker, as after returning from AddPetActivity.
     */
    private void getMyPetList(final boolean isShow) {
        if (!spManager.isLogin()) {
            pageJumpHelper.goToOthers(LoginActivity.class);
            return;
        }
        // The loading dialog is dismissed in onFinish rather than onSucceed, so it closes on
        // success and on failure.
        loadingDialog.show();
        HttpManager.request(UriUtils.myPetList(spManager.getUser().uuid), new HttpResponseListener<MyPetListRes>() {
            @Override
            public void onSucceed(MyPetListRes response) {
                petList = response.petList;
                if (isShow) {
                    showSelPetPop();
                } else {
                    selPetDialog.setPetDatas(petList);
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onCallBack(int code, PetItem result) {
        // An item whose id is above zero is a real pet; any other id sends the user to add a pet,
        // and request code 1001 brings them back here to refetch the list.
        if (result.id > 0) {
            tvPet.setText(result.name);
            trainCourseDetail.petId = result.id;
            trainCourseDetail.petName = result.name;
        } else {
            pageJumpHelper.goToOthersForResult(AddPetActivity.class, null, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 comes back from AddPetActivity and 1002 from SubmitTrainOrderActivity; a paid
        // order there also ends this screen, passing RESULT_OK on to its own caller.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            getMyPetList(false);
        } else if (resultCode == RESULT_OK && requestCode == 1002) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @OnClick({R.id.tv_time, R.id.tv_pet, R.id.tv_submit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time: //选择时间
                if (selOneDatePop == null) {
                    // The popup is created on the first tap and reused afterwards, so the dates
                    // and notice it got then stay in use.
                    selOneDatePop = new SelOneDatePop(this, ivBg, 1, dateNotice, dateList, new SelOneDatePop.OnSelTimeListener() {
                        @Override
                        public void onSelTime(long resultMillSeconds) {
                            curSelDate = resultMillSeconds;
                            trainCourseDetail.curSelDate = curSelDate;
                            tvTime.setText(DateUtil.format(curSelDate, "MM月dd日"));
                        }
                    });
                }
                selOneDatePop.show();
                break;
            case R.id.tv_pet://选择宠物
                if (petList == null) {
                    getMyPetList(true);
                } else {
                    showSelPetPop();
                }
                break;
            case R.id.tv_submit:
                // The date is checked before the pet, so with neither chosen only the date
                // reminder shows; a petId of zero counts as no pet.
                if (curSelDate == 0) {
                    ToastUtil.toast("还没有选择时间哦~");
                } else if (trainCourseDetail.petId == 0) {
                    ToastUtil.toast("还没有选择宠物哦~");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_data", trainCourseDetail);
                    pageJumpHelper.goToOthersForResult(SubmitTrainOrderActivity.class, bundle, 1002);
                }
                break;
        }


    }
}
