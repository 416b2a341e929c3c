/*
 * Shows the signed-in user's profile and lets each field be edited in place. onCreate takes the
 * cached user, triggers a one-off background parse of the bundled address list, and refreshes the
 * user from the server before filling the views. Name, birthday, sex, region and head photo each
 * send their change through updateUserInfo, which prefixes the uuid; the address edit sends three
 * fields at once. On success that method replaces both curUser and the saved user. The region
 * picker reads three parallel lists built by the worker thread.
 */
package com.cn.altara.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.entity.AddressModel;
import com.cn.altara.entity.AddressThreeLevelModel;
import com.cn.altara.entity.User;
import com.cn.altara.entity.UserDetailRes;
import com.cn.altara.ui.common.SelPhotosActivity;
import com.cn.altara.ui.vip.UserVipInfoActivity;
import com.cn.altara.utils.UriUtils;
import com.cn.altara.utils.upload.UploadImageListener;
import com.cn.altara.utils.upload.UploadImageUtil;
import com.lzy.imagepicker.bean.ImageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserDetailActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    CircleImageView ivHead;

    @BindView(R.id.et_name)
    EditText etName;

    @BindView(R.id.tv_phone)
    TextView tvPhone;

    @BindView(R.id.tv_psw)
    TextView tvPsw;

    @BindView(R.id.tv_birth)
    TextView tvBirth;

    @BindView(R.id.tv_sex)
    TextView tvSex;

    @BindView(R.id.tv_address)
    TextView tvAddress;

    @BindView(R.id.tv_vip_info)
    TextView tvVipInfo;

    /**
     * Each picker is built on first use and reused afterwards.
     */
    private OptionsPickerView addressOptionsView;

    private TimePickerView timePickerView;

    private OptionsPickerView sexOptionsView;

    /**
     * Profile being shown. Picker and name input are compared against it so unchanged values are
     * not sent, and each server response replaces it.
     */
    private User curUser;

    /**
     * Three parallel region lists for the picker: provinces, cities per province, and areas per
     * city per province. Index i in options1Items matches index i in the other two, and city j in
     * options2Items.get(i) matches options3Items.get(i).get(j).
     */
    private List<AddressModel> options1Items = new ArrayList<>();
    private List<List<AddressModel>> options2Items = new ArrayList<>();
    private List<ArrayList<ArrayList<AddressModel>>> options3Items = new ArrayList<>();
    /**
     * Worker that fills the region lists; the tv_address click checks whether it is still alive.
     */
    private Thread thread;
    /**
     * The null check starts the parse only once, even if the message is sent again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getAddressInfo();
                    }
                });
                thread.start();
            }
        }
    };

    private boolean isVip = false;

    @Override
    protected void initIntentData(Bundle bundle) {
        // key_type decides whether the VIP info row is shown.
        isVip = bundle.getBoolean("key_type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        tvVipInfo.setVisibility(isVip ? View.VISIBLE : View.GONE);
        curUser = spManager.getUser();
        // Starts the region parse off the main thread, ahead of the profile request.
        mHandler.sendEmptyMessage(1);
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action saves the name. Empty input, or a trimmed name equal to
                // the current one, sends nothing. Returning false lets the default Done handling
                // still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(etName.getText())) {
                        String newName = etName.getText().toString().trim();
                        if (!newName.equals(curUser.name)) {
                            updateUserInfo("name=" + newName);
                        }
                    }
                }
                return false;
            }
        });
        getUserInfo();
    }

    /**
     * Fetches the latest profile for the cached user's uuid. The result replaces curUser and the
     * stored copy before the views are filled.
     */
    private void getUserInfo() {
        loadingDialog.show();
        HttpManager.request(UriUtils.getUserDetailInfo(curUser.uuid), new HttpResponseListener<UserDetailRes>() {
            @Override
            public void onSucceed(UserDetailRes response) {
                curUser = response.user;
                spManager.saveUser(response.user);
                fillUserInfo();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Fields without a value (an empty name or area, a birthday or sex of 0 or less) are left as
     * the layout shows them rather than overwritten.
     */
    private void fillUserInfo() {
        imageLoader.displayImage(this, curUser.headPic, ivHead, R.drawable.icon_default_head);
        if (!TextUtils.isEmpty(curUser.name)) {
            etName.setText(curUser.name);
        }
        if (curUser.birthday > 0) {
            tvBirth.setText(DateUtil.format(curUser.birthday, "yyyy年MM月dd日"));
        }
        if (curUser.sex > 0) {
            // Sex codes: 1 shows 男 and any other positive value shows 女, matching the 1 and 2 that
            // editSex sends.
            tvSex.setText(curUser.sex == 1 ? "男" : "女");
        }
        if (!TextUtils.isEmpty(curUser.areName)) {
            // Shown only when the area name is set; the text joins the province, city and area
            // names.
            tvAddress.setText(curUser.provinceName + curUser.cityName + curUser.areName);
        }
        // Masks the middle of the phone: "13812345678" becomes "138******78", that is the first
        // three characters and then everything from index 9.
        tvPhone.setText(curUser.phone.substring(0, 3) + "******" + curUser.phone.substring(9));
        // The row always shows eight asterisks; the password itself is never read.
        tvPsw.setText("********");
    }

    @Override
    @OnClick({R.id.iv_head, R.id.tv_birth, R.id.tv_sex, R.id.tv_address, R.id.tv_psw, R.id.tv_vip_info})
    public void onClick(View view) {
        // The keyboard is hidden first so it does not cover the dialogs and pickers opened below.
        hideInputWindow();
        switch (view.getId()) {
            case R.id.iv_head:
                // Camera and gallery both use request code 1001 and the same 160, 160 arguments,
                // so onActivityResult handles either result the same way.
                new AlertDialog.Builder(this)
                        .setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    SelPhotosActivity.openCamera(getThisActivity(), 1001, 160, 160);
                                } else {
                                    SelPhotosActivity.singleSelImage(getThisActivity(), 1001, 160, 160);
                                }
                            }
                        }).show();
                break;

            case R.id.tv_birth:
                editBirth();
                break;

            case R.id.tv_sex:
                editSex();
                break;

            case R.id.tv_address:
                // Only once the worker has finished are its lists complete and safe to read.
                if (!thread.isAlive()) {
                    editAddress();
                }
                break;

            case R.id.tv_vip_info:
                pageJumpHelper.goToOthers(UserVipInfoActivity.class);
                break;

            case R.id.tv_psw:
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 1);
                pageJumpHelper.goToOthers(ForgetPswActivity.class, bundle);
                break;
        }
    }

    /**
     * Builds the date picker once. It has year, month and day wheels only, no unit labels, dates
     * up to now at the latest, and cannot be dismissed by tapping outside. A picked date whose
     * epoch milliseconds differ from the saved birthday is shown and sent as birthday=<millis>.
     */
    private void editBirth() {
        if (null == timePickerView) {
            timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    if (curUser.birthday != date.getTime()) {
                        tvBirth.setText(DateUtil.format2YearMonthDay(date.getTime()));
                        updateUserInfo("birthday=" + date.getTime());
                    }
                }
            })
                    .setLabel("", "", "", "", "", "")
                    .setLineSpacingMultiplier(2.0f)
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setRangDate(null, Calendar.getInstance())
                    .setOutSideCancelable(false)
                    .build();
        }
        // The picker always opens at 8 Aug 1990 rather than at the saved birthday.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(1990, Calendar.AUGUST, 8);
        timePickerView.setDate(selectedDate);
        timePickerView.show();
    }

    /**
     * Builds the sex picker once with two options. Wheel index 0 maps to code 1 and index 1 to
     * code 2, so picking 女 sends sex=2; nothing is sent when the code already matches.
     */
    private void editSex() {
        if (null == sexOptionsView) {
            sexOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (curUser.sex != options1 + 1) {
                        tvSex.setText(options1 == 0 ? "男" : "女");
                        updateUserInfo("sex=" + (options1 + 1));
                    }
                }
            })
                    .setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2.0f)
                    .setContentTextSize(16)
                    .setDividerColor(Color.parseColor("#d9d9d9"))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setOutSideCancelable(false)
                    .build();
            List<String> sexOptions = new ArrayList<>();
            sexOptions.add("男");
            sexOptions.add("女");
            sexOptionsView.setPicker(sexOptions);
        }
        sexOptionsView.show();
    }

    /**
     * Runs on the worker thread. It reads address.txt from the assets into one buffer, decodes it
     * as UTF-8 and parses it with fastjson into provinces with nested cities and areas. That tree
     * is then flattened into the three picker lists. An IOException is only printed.
     */
    public void getAddressInfo() {
        try {
            InputStream is = getAssets().open("address.txt");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            String addressContent = new String(buffer, "UTF-8");
            AddressThreeLevelModel threeLevelModel = JSON.parseObject(addressContent, AddressThreeLevelModel.class);
            // Provinces are used as parsed, while cities and areas are copied into new
            // per-province lists below.
            options1Items = threeLevelModel.addressList;
            for (int i = 0; i < threeLevelModel.addressList.size(); i++) {//遍历省份
                ArrayList<AddressModel> CityList = new ArrayList<>();//该省的城市列表（第二级）
                ArrayList<ArrayList<AddressModel>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
                for (int c = 0; c < threeLevelModel.addressList.get(i).cityList.size(); c++) {//遍历该省份的所有城市
                    CityList.add(threeLevelModel.addressList.get(i).cityList.get(c));//添加城市
                    ArrayList<AddressModel> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                    //如果无地区数据，添加空对象，防止数据为null 导致三个选项长度不匹配造成崩溃
                    if (threeLevelModel.addressList.get(i).cityList.get(c).areaList == null
                            || threeLevelModel.addressList.get(i).cityList.get(c).areaList.size() == 0) {
                        // Example: a province with two cities, the first with areas a, b, c and
                        // the second with none, adds [[a, b, c], [empty model]] to options3Items.
                        City_AreaList.add(new AddressModel());
                    } else {
                        for (int d = 0; d < threeLevelModel.addressList.get(i).cityList.get(c).areaList.size(); d++) {//该城市对应地区所有数据
                            City_AreaList.add(threeLevelModel.addressList.get(i).cityList.get(c).areaList.get(d));
                        }
                    }
                    Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                }
                //添加城市数据
                options2Items.add(CityList);
                //添加地区数据
                options3Items.add(Province_AreaList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the region picker once from the three lists and then reuses it. The selected indices
     * walk the lists with the same nesting: options1 picks the province, options2 a city within it
     * and options3 an area within that city. The three names are shown joined and sent as
     * provinceName, cityName and areaName.
     */
    private void editAddress() {
        if (null == addressOptionsView) {
            addressOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String options1Name = options1Items.get(options1).name;
                    String options2Name = options2Items.get(options1).get(options2).name;
                    String options3Name = options3Items.get(options1).get(options2).get(options3).name;
                    tvAddress.setText(options1Name + options2Name + options3Name);
                    updateUserInfo("provinceName=" + options1Name + "&cityName=" + options2Name + "&areaName=" + options3Name);
                }
            })
                    .setLineSpacingMultiplier(2.0f)
                    .setContentTextSize(16)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setOutSideCancelable(false)
                    .build();
            // The lists are handed over only when the picker is first built, so later changes to
            // them are not picked up here.
            addressOptionsView.setPicker(options1Items, options2Items, options3Items);
        }
        addressOptionsView.show();
    }

    /**
     * Sends the uuid plus a form-style field string. For example, params "sex=2" for uuid "u1"
     * becomes "uuid=u1&sex=2"; address edits pass three fields joined by &.
     */
    private void updateUserInfo(String params) {
        loadingDialog.show();
        String newParams = "uuid=" + curUser.uuid + "&";
        HttpManager.request(UriUtils.updateUserInfo(newParams + params), new HttpResponseListener<UserDetailRes>() {
            @Override
            public void onSucceed(UserDetailRes response) {
                ToastUtil.toast("修改成功");
                // RESULT_OK tells the caller that something changed. curUser becomes the saved
                // user, so a later change back to an earlier value is sent too.
                setResult(RESULT_OK);
                curUser = response.user;
                spManager.saveUser(response.user);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the chosen image, then stores the first returned entry as headPic. The loading
     * dialog is dismissed before updateUserInfo shows it again for the second request.
     */
    private void uploadHeadImage(String imagePath) {
        loadingDialog.show();
        UploadImageUtil.upload(this, new UploadImageListener() {
            @Override
            public void onComplete(List<String> resultImages) {
                loadingDialog.dismiss();
                updateUserInfo("headPic=" + resultImages.get(0));
            }
        }, imagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any RESULT_OK result carrying key_result_items is
        // handled as a new head photo. The local image is displayed right away, before the upload
        // finishes.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("key_result_items");
            if (null != images) {
                imageLoader.displayImage(this, images.get(0).path, ivHead);
                uploadHeadImage(images.get(0).path);
            }
        }
    }
}
