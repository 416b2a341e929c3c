/*
 * Loads one training course by id and shows its photos, name, duration, price, contents or intro,
 * instructor and contact phone, then lets a logged-in user pick course contents and go on to buy.
 * onPostCreate makes the detail request, whose success callback fills the views and keeps the
 * course, month list and date notice in fields. Tapping submit fetches the trainable content list
 * once, caches it and opens a selection popup. The popup reports back through onCallBack, which
 * packs the cached course, months and notice into a Bundle for BuyCoursePackageActivity. Tapping
 * the phone number asks for the call permission before dialling.
 */
package com.cn.altara.ui.train;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.IndicatorPointView;
import com.cn.altara.R;
import com.cn.altara.dialog.SelCustomCoursesPop;
import com.cn.altara.entity.CommonContentItem;
import com.cn.altara.entity.CommonMonthItem;
import com.cn.altara.entity.TrainContentItem;
import com.cn.altara.entity.TrainContentRes;
import com.cn.altara.entity.TrainCourseDetail;
import com.cn.altara.entity.TrainCourseDetailRes;
import com.cn.altara.entity.TrainTeacher;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TrainCourseDetailActivity extends BaseActivity implements OnCallBackListener<String> {
    @BindView(R.id.banner)
    ImageBanner imageBanner;
    @BindView(R.id.ipv)
    IndicatorPointView indicatorPointView;
    @BindView(R.id.tv_course_name)
    TextView tvCourseName;
    @BindView(R.id.tv_course_time)
    TextView tvCourseTime;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.ll_common_course)
    LinearLayout llCommonCourse;
    @BindView(R.id.rv_course_names)
    RecyclerView recyclerView;
    @BindView(R.id.tv_high_course)
    TextView tvHighCourse;
    @BindView(R.id.iv_instructor_head)
    CircleImageView ivInstructorHead;
    @BindView(R.id.tv_instructor_name)
    TextView tvInstructorName;
    @BindView(R.id.tv_instructor_tag)
    TextView tvInstructorTag;
    @BindView(R.id.tv_instructor_intro)
    TextView tvInstructorIntro;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll_more_intro)
    LinearLayout llMoreIntro;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    private SelCustomCoursesPop selCustomCoursesPop;
    private List<TrainContentItem> trainContentList;
    private TrainCourseDetail trainCourseDetail;
    private List<CommonMonthItem> dateList;
    private String dateNotice;

    /**
     * Bundle.getInt yields 0 when "key_id" is absent, so a missing extra requests course id 0.
     */
    @Override
    protected void initIntentData(Bundle bundle) {
        courseId = bundle.getInt("key_id");
    }

    private int courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_course_detail);
        ButterKnife.bind(this);
        // Content items are laid out four to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadingDialog.show();
        HttpManager.request(UriUtils.trainCourseDetail(courseId), new HttpResponseListener<TrainCourseDetailRes>() {
            @Override
            public void onSucceed(TrainCourseDetailRes response) {
                // The course, contents, teacher, phone, months and notice all come from this one
                // response; until it arrives trainCourseDetail stays null, which the submit
                // handler checks for.
                fillCourseData(response.trainClass, response.contentList);
                fillTeacherData(response.trainTeacher);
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

    private void fillTeacherData(TrainTeacher trainTeacher) {
        imageLoader.displayImage(this, trainTeacher.headPic, ivInstructorHead);
        tvInstructorName.setText(trainTeacher.name);
        tvInstructorTag.setText(trainTeacher.title);
        tvInstructorIntro.setText(trainTeacher.intro);
        // Posting defers the check until the TextView has been laid out, because getLineCount
        // reports 0 before layout. For example, an intro of five lines is cut to three and the
        // "more" row is shown, while a three-line intro is left whole; either way the view is made
        // visible only after this decision.
        tvInstructorIntro.post(new Runnable() {
            @Override
            public void run() {
                if (tvInstructorIntro.getLineCount() > 3) {
                    tvInstructorIntro.setMaxLines(3);
                    llMoreIntro.setVisibility(View.VISIBLE);
                }
                tvInstructorIntro.setVisibility(View.VISIBLE);
            }
        });
    }

    private void fillCourseData(TrainCourseDetail trainClass, List<CommonContentItem> contentList) {
        this.trainCourseDetail = trainClass;
        imageBanner.setBannerStyle(0);
        imageBanner.setImages(trainClass.introPhotos).start();
        indicatorPointView.setViewPager(trainClass.introPhotos.size(), imageBanner.getViewPager());
        tvCourseName.setText(trainClass.name);
        // Duration in minutes per session and price per lesson are built by plain concatenation,
        // so the raw numeric values appear unformatted.
        tvCourseTime.setText(trainClass.time + "分钟 ／节");
        tvPrice.setText("¥" + trainClass.price + " ／课");
        // Type 1 courses show the grid of content items, and any other type shows the course intro
        // text instead.
        if (trainClass.type == 1) {
            llCommonCourse.setVisibility(View.VISIBLE);
            // With a null content list the grid is shown but gets no adapter, so it stays empty.
            if (contentList != null)
                recyclerView.setAdapter(new CourseNamesAdapter(contentList));
        } else {
            tvHighCourse.setVisibility(View.VISIBLE);
            tvHighCourse.setText(trainClass.intro);
        }
    }

    @Override
    @OnClick({R.id.iv_back, R.id.ll_more_intro, R.id.tv_phone, R.id.tv_submit, R.id.tv_agreement1, R.id.tv_agreement2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone:
                // The phone text is empty until the detail response sets it, so early taps do
                // nothing.
                if (!TextUtils.isEmpty(tvPhone.getText()))
                    requestPermissions();
                break;
            case R.id.ll_more_intro:
                // A limit of 100 lines effectively lifts the three-line clip; the "more" row is
                // hidden so it cannot be tapped again.
                tvInstructorIntro.setMaxLines(100);
                llMoreIntro.setVisibility(View.GONE);
                break;
            case R.id.tv_submit:
                // Guests are sent to LoginActivity, and the break skips the purchase flow.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                    break;
                }
                // Nothing to buy until the course detail has come.
                if (trainCourseDetail == null) break;
                // The content list is fetched only on the first successful tap; later taps reuse
                // the cached list and go straight to the popup.
                if (trainContentList == null)
                    getTrainContentItems();
                else showPop();
                break;
            case R.id.tv_agreement1:
                WebViewActivity.startDogDeal(this);
                break;
            case R.id.tv_agreement2:
                WebViewActivity.startRefundDeal(this);
                break;
        }
    }

    /**
     * On success the list is cached and the popup opens at once. If the request fails
     * trainContentList stays null, so the next submit tap tries again.
     */
    private void getTrainContentItems() {
        loadingDialog.show();
        HttpManager.request(UriUtils.trainContentList(), new HttpResponseListener<TrainContentRes>() {
            @Override
            public void onSucceed(TrainContentRes response) {
                trainContentList = response.trainContentList;
                showPop();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The popup is built once and reused, so it keeps the content list it was given at creation.
     * This activity is passed as its callback listener, which is how the selection reaches
     * onCallBack; imageBanner serves as its anchor view.
     */
    private void showPop() {
        if (selCustomCoursesPop == null)
            selCustomCoursesPop = new SelCustomCoursesPop(getThisActivity(), imageBanner, trainContentList, this);
        selCustomCoursesPop.show();
    }

    @Override
    public void onCallBack(int code, String result) {
        // An empty result means nothing was chosen and no navigation happens; the code argument is
        // ignored.
        if (!TextUtils.isEmpty(result)) {
            // The result string is written into the cached course object itself, so it travels
            // with the serialized course in the Bundle.
            trainCourseDetail.contentIds = result;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_data", trainCourseDetail);
            // The month list is passed as a fastjson string under "key_info", and the date notice
            // under "key_title".
            bundle.putString("key_info", JSON.toJSONString(dateList));
            bundle.putString("key_title", dateNotice);
            pageJumpHelper.goToOthers(BuyCoursePackageActivity.class, bundle);
        }
    }

    /**
     * Asks for CALL_PHONE with request code 1000 and dials the shown number once the permission is
     * held.
     */
    private void requestPermissions() {
        final String[] callPermissions = {Manifest.permission.CALL_PHONE};
        AndPermission.with(this).requestCode(1000).permission(callPermissions).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // Even on success the granted list is checked again; if it does not actually hold
                // the permission, a dialog pointing to system settings is shown instead of
                // dialling.
                if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                    PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                } else
                    AndPermission.defaultSettingDialog(getThisActivity(), requestCode).setTitle("权限申请失败")
                            .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！").setPositiveButton("好，去设置").show();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // On failure the real permission state is still checked, so a call goes through if
                // the permission is in fact held. If it was denied permanently, a settings dialog
                // with request code 10001 appears; otherwise nothing happens and the user can tap
                // again.
                if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                    PhoneUtil.call(getThisActivity(), tvPhone.getText().toString());
                } else if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                    AndPermission.defaultSettingDialog(getThisActivity(), 10001).setTitle("权限申请失败")
                            .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                            .setPositiveButton("好，去设置").show();
                }
            }
        }).start();
    }

    /**
     * Binds each content item to a grid cell showing its head picture and name.
     */
    class CourseNamesAdapter extends BaseAdapter<CommonContentItem> {
        public CourseNamesAdapter(List<CommonContentItem> contents) {
            super(R.layout.item_train_course_names, contents);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommonContentItem item) {
            ImageView ivIcon = helper.getView(R.id.iv_icon);
            imageLoader.displayImage(mContext, item.headPic, ivIcon);
            helper.setText(R.id.tv_name, item.name);
        }
    }
}
