/*
 * Collects a first-time profile of head image, name, birthday, sex and region, and the back key
 * does not close the page before the profile is saved. Each picker callback and the image result
 * write into the shared paramsMap and call isInfoPerfect, which enables submit once all five
 * fields are filled. The region lists are parsed from an asset on a worker thread that a handler
 * message starts in onCreate, and the address picker opens only after that thread has ended.
 * Submitting uploads the chosen image first, stores the returned string as headPic, then posts
 * paramsMap and finishes on success.
 */
package com.cn.altara.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.HttpParams;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.TextWatcherListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.entity.AddressModel;
import com.cn.altara.entity.AddressThreeLevelModel;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.ui.common.SelPhotosActivity;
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

public class FirstCompleteInfoActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    EditText etName;
    @BindView(R.id.tv_birth)
    TextView tvBirth;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.btv_submit)
    TextView tvSubmit;

    /**
     * Each picker is built on first use by its edit method and reused afterwards, so its listener
     * and option data are set once.
     */
    private OptionsPickerView sexOptionsView;
    private TimePickerView timePickerView;
    private OptionsPickerView addressOptionsView;

    /**
     * Path of the image picked in onActivityResult. It stays empty until then, which keeps
     * isInfoPerfect false, and it is the file uploaded on submit.
     */
    private String localHeadImage;
    /**
     * Birthday in epoch milliseconds, zero until a date is picked. This number is what gets sent
     * as "birthday", not the formatted text.
     */
    private long curBirthDayTime;

    /**
     * The three lists are parallel by index: for province p, options2Items.get(p) holds its cities
     * and options3Items.get(p).get(c) holds the areas of city c. This is how the address picker
     * turns three indices into names.
     */
    private List<AddressModel> options1Items = new ArrayList<>();
    private List<List<AddressModel>> options2Items = new ArrayList<>();
    private List<ArrayList<ArrayList<AddressModel>>> options3Items = new ArrayList<>();
    /**
     * Collects every field of the update request: uuid from onCreate, then birthday, sex and the
     * three region names, and finally headPic and name just before posting.
     */
    private HttpParams paramsMap = new HttpParams();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker starts only while thread is null, so a second message cannot launch a
            // second parse into the same lists.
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
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_complate_info);
        ButterKnife.bind(this);
        // The message content is ignored; handleMessage only uses it to start the region load.
        mHandler.sendEmptyMessage(1);
        // uuid goes in first so the eventual update request always names the user it belongs to.
        paramsMap.put("uuid", spManager.getUser().uuid);
        // The name may be the last field filled in, so typing it re-evaluates submit too.
        etName.addTextChangedListener(new TextWatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isInfoPerfect()) {
                    tvSubmit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Not calling super leaves the back key with no effect, so the page closes only through finish
     * after a successful update.
     */
    @Override
    public void onBackPressed() {
        //完善信息页面不允许直接退出
    }

    /**
     * True only when an image path exists and the name, birthday, sex and region views all show
     * text. Callers use it only to enable submit, so clearing a field afterwards does not disable
     * it again.
     */
    private boolean isInfoPerfect() {
        return !TextUtils.isEmpty(localHeadImage) && !TextUtils.isEmpty(etName.getText())
                && !TextUtils.isEmpty(tvBirth.getText()) && !TextUtils.isEmpty(tvSex.getText())
                && !TextUtils.isEmpty(tvAddress.getText());
    }

    private void editBirth() {
        if (timePickerView == null) {
            // The picker shows year, month and day only, with blank unit labels, and accepts no
            // date later than the moment it is built.
            timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The text is reformatted only when the picked time differs, but the birthday
                    // parameter and the submit check run on every confirmation.
                    if (curBirthDayTime != date.getTime()) {
                        curBirthDayTime = date.getTime();
                        tvBirth.setText(DateUtil.format2YearMonthDay(curBirthDayTime));
                    }
                    paramsMap.put("birthday", curBirthDayTime);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            })
                    .setLabel("", "", "", "", "", "")
                    .setLineSpacingMultiplier(2)
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setRangDate(null, Calendar.getInstance())
                    .build();
        }
        Calendar calendar = Calendar.getInstance();
        // The picker reopens on 8 Aug 1990 every time, not on the last chosen date.
        calendar.set(1990, Calendar.AUGUST, 8);
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    private void editSex() {
        if (sexOptionsView == null) {
            sexOptionsView = new OptionsPickerView.Builder(this,
                    new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Picker index 0 is shown as the first option and sent as sex 1; index
                            // 1 is shown as the second and sent as sex 2.
                            tvSex.setText(options1 == 0 ? "男" : "女");
                            paramsMap.put("sex", options1 + 1);
                            if (isInfoPerfect()) {
                                tvSubmit.setEnabled(true);
                            }
                        }
                    })
                    .setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2F)
                    .setContentTextSize(16)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            // The options are supplied inside the null check, so they are attached once, when the
            // picker is first built.
            List<String> sexOptions = new ArrayList<>();
            sexOptions.add("男");
            sexOptions.add("女");
            sexOptionsView.setPicker(sexOptions);
        }
        sexOptionsView.show();
    }

    /**
     * Runs on the worker thread. It reads the whole address asset, parses it as JSON into a
     * province, city and area tree, and flattens that into the three parallel option lists. On an
     * IOException the trace is printed and the lists keep whatever they held.
     */
    public void getAddressInfo() {
        InputStream is;
        try {
            is = getAssets().open("address.txt");
            // available() is taken as the full asset size, so that one read fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            String addressContent = new String(buffer, "UTF-8");

            AddressThreeLevelModel threeLevelModel = JSON.parseObject(addressContent, AddressThreeLevelModel.class);
            // options1Items becomes the parsed province list itself, while cities and areas are
            // appended per province, so index i lines up across all three lists.
            options1Items = threeLevelModel.addressList;
            for (int i = 0; i < threeLevelModel.addressList.size(); i++) {
                ArrayList<AddressModel> CityList = new ArrayList<>();
                ArrayList<ArrayList<AddressModel>> Province_AreaList = new ArrayList<>();
                for (int c = 0; c < threeLevelModel.addressList.get(i).cityList.size(); c++) {
                    CityList.add(threeLevelModel.addressList.get(i).cityList.get(c));
                    ArrayList<AddressModel> City_AreaList = new ArrayList<>();
                    // A city with no areas gets one blank AddressModel, so its third column still
                    // has a row and index 0 is valid when the picker reports a selection.
                    if (threeLevelModel.addressList.get(i).cityList.get(c).areaList == null
                            || threeLevelModel.addressList.get(i).cityList.get(c).areaList.size() == 0) {
                        City_AreaList.add(new AddressModel());
                    } else {
                        for (int d = 0; d < threeLevelModel.addressList.get(i).cityList.get(c).areaList.size(); d++) {
                            City_AreaList.add(threeLevelModel.addressList.get(i).cityList.get(c).areaList.get(d));
                        }
                    }
                    Province_AreaList.add(City_AreaList);
                }
                options2Items.add(CityList);
                options3Items.add(Province_AreaList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the picker once from the lists filled by getAddressInfo and reopens it on later
     * calls. A selection looks up the three names by index, stores each one separately in
     * paramsMap, and shows them joined with no separator: province, then city, then area.
     */
    private void editAddress() {
        if (addressOptionsView == null) {
            addressOptionsView = new OptionsPickerView.Builder(this,
                    new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            String options1Name = options1Items.get(options1).name;
                            String options2Name = options2Items.get(options1).get(options2).name;
                            String options3Name = options3Items.get(options1).get(options2).get(options3).name;

                            paramsMap.put("provinceName", options1Name);
                            paramsMap.put("cityName", options2Name);
                            paramsMap.put("areaName", options3Name);

                            tvAddress.setText(options1Name + options2Name + options3Name);
                            if (isInfoPerfect()) {
                                tvSubmit.setEnabled(true);
                            }
                        }
                    })
                    .setLineSpacingMultiplier(2F)
                    .setContentTextSize(16)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            // The lists are handed over once, at first open, which onClick allows only after the
            // worker has ended.
            addressOptionsView.setPicker(options1Items, options2Items, options3Items);
        }

        addressOptionsView.show();
    }

    /**
     * First step of submit. It shows the loading dialog and uploads localHeadImage; on completion
     * it takes the first returned string as headPic before calling updateUserInfo, which needs
     * headPic already in paramsMap.
     */
    private void uploadHeadImage() {
        loadingDialog.show();
        UploadImageUtil.upload(this, new UploadImageListener() {
                    @Override
                    public void onComplete(List<String> resultImages) {
                        // The dialog is dismissed here because updateUserInfo shows it again for
                        // the second request.
                        loadingDialog.dismiss();
                        paramsMap.put("headPic", resultImages.get(0));
                        updateUserInfo();
                    }
                }
                , localHeadImage);
    }

    /**
     * Reads the name at submit time, trimmed, then posts paramsMap to the update address. Success
     * shows a toast and closes the page, and onFinish hides the dialog whether or not the request
     * succeeded.
     */
    private void updateUserInfo() {
        loadingDialog.show();
        paramsMap.put("name", etName.getText().toString().trim());
        HttpManager.request(UriUtils.updateUserInfo(), paramsMap, new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                ToastUtil.toast("完善信息成功");
                finish();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.iv_head, R.id.tv_birth, R.id.tv_sex, R.id.tv_address, R.id.btv_submit})
    public void onClick(View view) {
        hideInputWindow();
        switch (view.getId()) {
            case R.id.iv_head:
                new AlertDialog.Builder(this)
                        .setItems(new String[]{"相机", "相册"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            // Both choices use request code 1001, which
                                            // onActivityResult checks, so either source fills the
                                            // head image the same way.
                                            SelPhotosActivity.openCamera(getThisActivity(), 1001,
                                                    160, 160);
                                        } else {
                                            SelPhotosActivity.singleSelImage(getThisActivity(), 1001,
                                                    160, 160);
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
                if (!thread.isAlive() && options1Items != null && options2Items != null && options3Items != null) {
                    editAddress();
                }
                break;
            case R.id.btv_submit:
                // This is reachable only after isInfoPerfect has enabled the view.
                uploadHeadImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with another code, or a cancelled pick, is ignored and leaves any earlier image
        // in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null) {
                // Only the first ImageItem is used. Its path becomes localHeadImage and is also
                // loaded into the round head view.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("key_result_items");
                if (images != null) {
                    localHeadImage = images.get(0).path;
                    imageLoader.displayImage(this, images.get(0).path, ivHead);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }
        }
    }
}
