/*
 * Runs the first step of buying an activity package. It reads the package detail, the available
 * dates as JSON and a date notice from the launching Bundle. The user then picks a date and sets
 * people and pet counts within the package limits. The updated detail object is passed on to
 * SubmitActPackageOrderActivity, and when that screen returns RESULT_OK for request 1002, this
 * screen finishes with RESULT_OK too. onCreate dereferences actPackageDetail, so initIntentData
 * must already have set it.
 */
package com.cn.altara.ui.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.commonselday.SelOneDatePop;
import com.cn.altara.entity.ActPackageDetail;
import com.cn.altara.entity.CommonMonthItem;

import java.util.List;

public class BuyActPackageActivity extends BaseActivity {

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_sub_user)
    ImageView ivSubUser;
    @BindView(R.id.tv_user_number)
    TextView tvUserNumber;
    @BindView(R.id.iv_add_user)
    ImageView ivAddUser;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.iv_sub_pet)
    ImageView ivSubPet;
    @BindView(R.id.tv_pet_number)
    TextView tvPetNumber;
    @BindView(R.id.iv_add_pet)
    ImageView ivAddPet;

    private ActPackageDetail actPackageDetail;
    /**
     * Starts at 1 and stays within 1 and maxPeopleCount. curPetCount follows the same rule with
     * maxPetCount.
     */
    private int curUserCount = 1;
    private String dateNotice;
    private List<CommonMonthItem> dateList;

    @Override
    protected void initIntentData(Bundle bundle) {
        actPackageDetail = (ActPackageDetail) bundle.getSerializable("key_data");
        String dateString = bundle.getString("key_info");
        // The date list arrives as a JSON string under "key_info" and is parsed into
        // CommonMonthItem objects for the date popup.
        dateList = JSON.parseArray(dateString, CommonMonthItem.class);
        dateNotice = bundle.getString("key_title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_act_package);
        ButterKnife.bind(this);
        tvName.setText(actPackageDetail.name);
        tvPrice.setText("￥" + MathUtil.formatPrice(actPackageDetail.price));
        // Both minus buttons start disabled because both counts begin at their minimum of 1.
        ivSubPet.setEnabled(false);
        ivSubUser.setEnabled(false);
    }

    private SelOneDatePop selOneDatePop;
    private int curPetCount = 1;

    @Override
    @OnClick({R.id.tv_next, R.id.tv_time,R.id.iv_add_user,R.id.iv_sub_user,R.id.iv_add_pet,R.id.iv_sub_pet})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // A time of 0 or less means no date has been picked. Only the popup callback sets
                // a positive value.
                if (actPackageDetail.time <= 0) {
                    ToastUtil.toast("还没有选择活动时间哦~");
                    return;
                }
                // The counts are written into the same serializable object that is passed on, so
                // the next screen receives the date and both counts together.
                actPackageDetail.curUserCount = curUserCount;
                actPackageDetail.curPetCount = curPetCount;
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_data", actPackageDetail);
                pageJumpHelper.goToOthersForResult(SubmitActPackageOrderActivity.class, bundle,1002);
                break;
            case R.id.tv_time:
                // The popup is created on first tap and reused afterwards. Its callback stores the
                // chosen milliseconds in actPackageDetail.time and shows them as month and day.
                if (selOneDatePop == null) {
                    selOneDatePop = new SelOneDatePop(this, ivBg, 1, dateNotice, dateList, new SelOneDatePop.OnSelTimeListener() {

                        @Override
                        public void onSelTime(long resultMillSeconds) {
                            actPackageDetail.time = resultMillSeconds;
                            tvTime.setText(DateUtil.format(resultMillSeconds, "MM月dd日"));
                        }
                    });
                }
                selOneDatePop.show();
                break;
            case R.id.iv_add_user:
                // With a maximum of 3, taps move the count 1 to 2 to 3, and a fourth tap only
                // shows the limit toast. Minus is re-enabled whenever the count is above 1.
                if (curUserCount < actPackageDetail.maxPeopleCount) {
                    tvUserNumber.setText(++curUserCount + "");
                } else {
                    ToastUtil.toast("本套餐最多服务" + actPackageDetail.maxPeopleCount + "人");
                }
                ivSubUser.setEnabled(curUserCount > 1);
                break;
            case R.id.iv_sub_user:
                // Minus stops at 1 and disables itself when it gets there.
                if (curUserCount > 1) {
                    tvUserNumber.setText(--curUserCount + "");
                }
                if (curUserCount == 1) {
                    ivSubUser.setEnabled(false);
                }
                break;
            case R.id.iv_add_pet:
                if (curPetCount < actPackageDetail.maxPetCount) {
                    tvPetNumber.setText(++curPetCount + "");
                } else {
                    ToastUtil.toast("本套餐最多服务" + actPackageDetail.maxPetCount + "狗");
                }
                ivSubPet.setEnabled(curPetCount > 1);
                break;
            case R.id.iv_sub_pet:
                if (curPetCount > 1) {
                    tvPetNumber.setText(--curPetCount + "");
                }
                if (curPetCount == 1) {
                    ivSubPet.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 matches the request code used when opening the submit screen from tv_next.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
