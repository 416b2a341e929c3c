/*
 * Collects a new pet's profile and sends it to the server as one request. Each picker, the photo
 * chooser and the kind screen write their value both to a label on screen and to the shared
 * paramsMap, and then re-enable submit once isInfoPerfect sees every label filled. Submitting adds
 * the name, uploads the local head image, stores the returned image address as headPic and only
 * then posts paramsMap to the add-pet address. On success the screen returns RESULT_OK to its
 * caller and closes.
 */
package com.cn.altara.ui.pet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.HttpParams;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.entity.PetKind;
import com.cn.altara.ui.common.SelPhotosActivity;
import com.cn.altara.utils.UriUtils;
import com.cn.altara.utils.upload.UploadImageListener;
import com.cn.altara.utils.upload.UploadImageUtil;
import com.lzy.imagepicker.bean.ImageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Completeness is judged from the on-screen labels and localHeadImage, while the values actually
 * sent live in paramsMap, so each handler must update both.
 */
public class AddPetActivity extends BaseActivity {
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_birth)
    TextView tvBirth;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_kind)
    TextView tvKind;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_sterilization)
    TextView tvSterilization;
    @BindView(R.id.tv_shoulder_height)
    TextView tvShoulderHeight;

    private TimePickerView timePickerView;
    private OptionsPickerView sexOptionsView;
    private OptionsPickerView weightOptionsView;
    private OptionsPickerView sterilizedOptionsView;
    private OptionsPickerView shoulderHeightOptionsView;

    /**
     * Last chosen birthday in epoch milliseconds; zero until the first pick.
     */
    private long curBirthDayTime;
    private String curWeightOptions;
    private String curShoulderHeightOptions;
    private List<String> weightOptions;
    private List<String> shoulderHeightOptions;
    private List<String> sterilizedOptions;//是否绝育的选项

    /**
     * Request body built up step by step: uuid at creation, then birthday, sex, weight,
     * sterilized, height, petId, name and finally headPic.
     */
    private HttpParams paramsMap = new HttpParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_info);
        ButterKnife.bind(this);

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setCenterText("添加宠物");

        // Put in first, so every later request carries the user's uuid without any handler adding
        // it.
        paramsMap.put("uuid", spManager.getUser().uuid);
    }

    //修改出生日期
    private void editBirth() {
        // Pickers are built once on first use and reused, so their listeners and option lists are
        // set up only here.
        if (timePickerView == null) {
            //时间选择器
            timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The label is only reformatted when the date changed, but birthday is written
                    // every time, so a repeat pick of the same day still records it.
                    if (curBirthDayTime != date.getTime()) {
                        curBirthDayTime = date.getTime();
                        tvBirth.setText(DateUtil.format2YearMonthDay(curBirthDayTime));
                    }
                    paramsMap.put("birthday", curBirthDayTime);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }).setLabel("", "", "", "", "", "")
                    .setLineSpacingMultiplier(2.0f)
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setRangDate(null, Calendar.getInstance())
                    .build();
        }
        //初始化时间
        Calendar calendar = Calendar.getInstance();
        // This runs on every show, so the wheel always opens on this fixed day rather than the
        // last pick.
        calendar.set(1990, Calendar.AUGUST, 8);
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    //修改性别
    private void editSex() {
        if (sexOptionsView == null) {
            sexOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The first entry is shown for index 0 and the second for any other index,
                    // matching the two options added below.
                    tvSex.setText(options1 == 0 ? "帅哥" : "美女");
                    // The server gets 1 or 2: index 0 sends 1, index 1 sends 2.
                    paramsMap.put("sex", options1 + 1);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2.0f)
                    .setContentTextSize(16)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            List<String> options = new ArrayList<>();
            options.add("帅哥");
            options.add("美女");
            sexOptionsView.setPicker(options);
        }
        sexOptionsView.show();
    }

    //修改体重
    void editWeight() {
        if (weightOptionsView == null) {
            weightOptions = new ArrayList<>();
            // Weights run from "1" to "100", so index 0 maps to "1" and index 99 to "100".
            for (int i = 1; i <= 100; i++) {
                weightOptions.add(String.valueOf(i));
            }
            weightOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    curWeightOptions = weightOptions.get(options1);
                    // The label shows the unit, e.g. "12kg", while paramsMap gets the bare "12".
                    tvWeight.setText(curWeightOptions + "kg");
                    paramsMap.put("weight", curWeightOptions);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2.0f)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            weightOptionsView.setPicker(weightOptions);
        }
        // Reopens on the last chosen weight; before any pick curWeightOptions is null and indexOf
        // gives -1.
        weightOptionsView.setSelectOptions(weightOptions.indexOf(curWeightOptions));
        weightOptionsView.show();
    }

    //修改是否绝育
    void editSterilized() {
        if (sterilizedOptionsView == null) {
            sterilizedOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    tvSterilization.setText(options1 == 0 ? "未绝育" : "已绝育");
                    // The index is sent as is: 0 for the first option, 1 for the second.
                    paramsMap.put("sterilized", options1);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2.0f)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            sterilizedOptions = new ArrayList<>();
            sterilizedOptions.add("未绝育");
            sterilizedOptions.add("已绝育");
            sterilizedOptionsView.setPicker(sterilizedOptions);
        }
        // The current selection is recovered by matching the label text to the option list, so the
        // label text must stay equal to one of these strings; an empty label gives -1.
        sterilizedOptionsView.setSelectOptions(sterilizedOptions.indexOf(tvSterilization.getText().toString()));
        sterilizedOptionsView.show();
    }

    /**
     * 修改肩高
     */
    void editShoulderHeight() {
        if (shoulderHeightOptionsView == null) {
            shoulderHeightOptions = new ArrayList<>();
            shoulderHeightOptions.add("≤ 35cm");
            shoulderHeightOptions.add("36cm～45cm");
            shoulderHeightOptions.add("46cm～55cm");
            shoulderHeightOptions.add("> 55cm");
            shoulderHeightOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Each range is sent as one fixed number: e.g. picking index 2 sends "50"
                    // while the label shows the third range text.
                    if (options1 == 0) {
                        curShoulderHeightOptions = "20";
                    } else if (options1 == 1) {
                        curShoulderHeightOptions = "40";
                    } else if (options1 == 2) {
                        curShoulderHeightOptions = "50";
                    } else if (options1 == 3) {
                        curShoulderHeightOptions = "70";
                    }
                    tvShoulderHeight.setText(shoulderHeightOptions.get(options1));
                    paramsMap.put("height", curShoulderHeightOptions);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null)
                    .setLineSpacingMultiplier(2.0f)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            shoulderHeightOptionsView.setPicker(shoulderHeightOptions);
        }
        // As with sterilized, the wheel is restored by looking up the label text in
        // shoulderHeightOptions.
        shoulderHeightOptionsView.setSelectOptions(shoulderHeightOptions.indexOf(tvShoulderHeight.getText().toString()));
        shoulderHeightOptionsView.show();
    }

    private void uploadHeadImage() {
        // Runs after submit has set name and shown the loading dialog; addPet is called only from
        // this completion callback, so the pet is posted after the image address is in paramsMap.
        UploadImageUtil.upload(this, new UploadImageListener() {
            @Override
            public void onComplete(List<String> resultImages) {
                // Only the first returned image is used, since a single local head image is
                // uploaded.
                paramsMap.put("headPic", resultImages.get(0));
                addPet();
            }
        }, localHeadImage);
    }

    private void addPet() {
        // The loading dialog shown on submit is closed in onFinish.
        HttpManager.request(UriUtils.addPet(), paramsMap, new HttpResponseListener<BaseRes>() {

            @Override
            public void onSucceed(BaseRes response) {
                ToastUtil.toast("添加宠物成功");
                // Lets the calling screen see through onActivityResult that a pet was added.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Set only from the photo result in onActivityResult; it gates isInfoPerfect and is the file
     * handed to the upload.
     */
    private String localHeadImage;//本地头像路径

    @Override
    @OnClick({R.id.tv_birth, R.id.tv_sex, R.id.rl_head, R.id.tv_kind, R.id.tv_weight, R.id.tv_sterilization, R.id.tv_shoulder_height, R.id.tv_submit})
    public void onClick(View v) {
        hideInputWindow();
        // Submit is handled before the switch and returns early, so it never falls into the picker
        // cases.
        if (v.getId() == R.id.tv_submit) {
            if (isInfoPerfect()) {
                paramsMap.put("name", etName.getText().toString());
                loadingDialog.show();
                uploadHeadImage();
            } else {
                ToastUtil.toast("信息不完整");
            }
            return;
        }

        switch (v.getId()) {
            case R.id.tv_birth:
                editBirth();
                break;
            case R.id.tv_sex:
                editSex();
                break;
            case R.id.rl_head:
                new AlertDialog.Builder(this).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Both choices use request code 1001, which onActivityResult treats as
                            // the head photo result.
                            SelPhotosActivity.openCamera(getThisActivity(), 1001
                                    , 160, 160);
                        } else {
                            SelPhotosActivity.singleSelImage(getThisActivity(), 1001
                                    , 160, 160);
                        }
                    }
                }).show();
                break;
            case R.id.tv_kind:
                // Request code 1011 is matched in onActivityResult to read the chosen PetKind.
                pageJumpHelper.goToOthersForResult(SelPetKindActivity.class, null, 1011);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.null_anim);
                break;
            case R.id.tv_shoulder_height:
                editShoulderHeight();
                break;
            case R.id.tv_weight:
                editWeight();
                break;
            case R.id.tv_sterilization:
                editSterilized();
                break;
        }
    }

    /**
     * True only when a head image path exists and every label and the name field are non-empty;
     * birth, sex and the rest are checked through their label text, not paramsMap.
     */
    private boolean isInfoPerfect() {
        return !TextUtils.isEmpty(localHeadImage) && !TextUtils.isEmpty(etName.getText()) && !TextUtils.isEmpty(tvBirth.getText())
                && !TextUtils.isEmpty(tvSex.getText()) && !TextUtils.isEmpty(tvKind.getText()) && !TextUtils.isEmpty(tvWeight.getText())
                && !TextUtils.isEmpty(tvSterilization.getText()) && !TextUtils.isEmpty(tvShoulderHeight.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data leaves the form unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1001) {
                // The picker returns its selection as a serializable list under
                // "key_result_items"; the first item's path becomes the head image.
                ArrayList<ImageItem> icons = (ArrayList<ImageItem>) data.getSerializableExtra("key_result_items");
                if (icons != null) {
                    localHeadImage = icons.get(0).path;
                    imageLoader.displayImage(this, icons.get(0).path, ivHead, R.drawable.icon_default_head_pet);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            } else if (requestCode == 1011) {
                PetKind petKind = (PetKind) data.getSerializableExtra("key_data");
                if (petKind != null) {
                    tvKind.setText(petKind.name);
                    // The kind's name goes to the label and its id to paramsMap as petId.
                    paramsMap.put("petId", petKind.id);
                    if (isInfoPerfect()) {
                        tvSubmit.setEnabled(true);
                    }
                }
            }
        }
    }
}
