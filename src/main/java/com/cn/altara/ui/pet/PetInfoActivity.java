/*
 * Shows one pet's profile and saves each field to the server as soon as the user changes it. The
 * pet id comes from the intent bundle, onPostCreate fetches the profile and setPetInfo fills the
 * views. After that, each picker, the name field, the kind screen and the head-image flow call
 * editPetInfo with a single key=value parameter. Pickers are built on first use and kept in fields
 * for reuse. A successful edit or delete sets RESULT_OK so the caller can reload its list, and a
 * delete also closes the screen.
 */
package com.cn.altara.ui.pet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.entity.PetInfoRes;
import com.cn.altara.entity.PetItem;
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

public class PetInfoActivity extends BaseActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_birth)
    TextView tvBirth;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_kind)
    TextView tvKind;
    @BindView(R.id.tv_shoulder_height)
    TextView tvShoulderHeight;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_sterilization)
    TextView tvSterilization;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    private TimePickerView timePickerView;
    private OptionsPickerView sexOptionsView;
    private OptionsPickerView weightOptionsView;
    private OptionsPickerView shoulderHeightOptionsView;
    private OptionsPickerView sterilizedOptionsView;
    private List<String> sterilizedOptions;
    private List<String> weightOptions;
    private List<String> shoulderHeightOptions;
    /**
     * Server id of the pet being shown; the load, edit and delete requests on this screen are all
     * addressed by it.
     */
    private int petId;
    /**
     * Last birthday chosen in the picker, in milliseconds; it starts at 0 and is not filled from
     * the loaded profile.
     */
    private long curBirthDayTime;
    /**
     * Weight as a string that should match an entry of weightOptions so the weight picker can
     * preselect it; a loaded weight of 12.6 rounds to "13".
     */
    private String curWeightOptions;
    /**
     * Representative height last sent for the chosen shoulder-height range.
     */
    private String curShoulderHeightOptions;

    @Override
    protected void initIntentData(Bundle bundle) {
        // Same key that PetListActivity puts in the bundle when it opens this screen.
        petId = bundle.getInt("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_info);
        ButterKnife.bind(this);
        // No submit step is used here because every change is sent on its own through editPetInfo.
        tvSubmit.setVisibility(View.GONE);
        titleView.setCenterText("宠物信息");
        // The title's right action only asks for confirmation; deletePet runs only from the
        // dialog's positive button, and the negative button just closes the dialog.
        titleView.setRightText(Color.parseColor("#ff7252"), "删除宠物", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getThisActivity()).setMessage("确认删除宠物信息?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePet();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's done action saves the name, and an empty name is never sent;
                // returning false leaves the action unconsumed so the default editor handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(etName.getText())) {
                        editPetInfo("name=" + etName.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loaded here, after onCreate has bound the views, so setPetInfo has its views ready.
        getPetInfo();
    }

    private void getPetInfo() {
        loadingDialog.show();
        HttpManager.request(UriUtils.petInfo(petId), new HttpResponseListener<PetInfoRes>() {
            @Override
            public void onSucceed(PetInfoRes response) {
                // The pet record sits in the userPet field of the response.
                setPetInfo(response.userPet);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of getPetInfo.
                loadingDialog.dismiss();
            }
        });
    }

    private void deletePet() {
        loadingDialog.show();
        // Delete needs the logged-in user's uuid as well as petId; on success RESULT_OK tells the
        // caller to refresh before this screen finishes.
        HttpManager.request(UriUtils.deletePet(spManager.getUser().uuid, petId), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                ToastUtil.toast("删除成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Fields that arrive as 0 or empty leave the view as the layout had it, except sterilization,
     * which is always set to one of its two labels.
     */
    private void setPetInfo(PetItem pet) {
        imageLoader.displayImage(this, pet.headPic, ivHead, R.drawable.icon_default_head_pet);
        if (!TextUtils.isEmpty(pet.name)) {
            etName.setText(pet.name);
        }
        if (pet.birthday > 0) {
            tvBirth.setText(DateUtil.format(pet.birthday, "yyyy年MM月dd日"));
        }
        if (pet.sex > 0) {
            // Code 1 picks the first label and any other positive code the second, the same coding
            // editSex sends as index plus one.
            tvSex.setText(pet.sex == 1 ? "帅哥" : "美女");
        }
        if (!TextUtils.isEmpty(pet.bloodLine)) {
            tvKind.setText(pet.bloodLine);
        }
        if (pet.height > 0) {
            // These bucket labels must match the shoulder-height picker entries exactly, because
            // that picker preselects by looking up the shown text; a height of 40 gives the second
            // label.
            if (pet.height <= 35) {
                tvShoulderHeight.setText("≤ 35cm");
            } else if (pet.height >= 36 && pet.height <= 45) {
                tvShoulderHeight.setText("36cm～45cm");
            } else if (pet.height >= 46 && pet.height <= 55) {
                tvShoulderHeight.setText("46cm～55cm");
            } else {
                tvShoulderHeight.setText("> 55cm");
            }
        }
        if (pet.weight > 0) {
            tvWeight.setText(pet.weight + "kg");
            // Rounded so it equals one of the whole-number weight options; 7.4 becomes "7".
            curWeightOptions = String.valueOf(Math.round(pet.weight));
        }
        tvSterilization.setText(pet.sterilized == 0 ? "未绝育" : "已绝育");
    }

    private void editBirth() {
        // Built only once; later calls reuse the same picker.
        if (timePickerView == null) {
            // Only year, month and day columns are shown, and the range ends at the current time
            // with no lower bound.
            timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The label changes only when a different date is picked, but the request
                    // below is sent every time a date is confirmed.
                    if (curBirthDayTime != date.getTime()) {
                        curBirthDayTime = date.getTime();
                        tvBirth.setText(DateUtil.format2YearMonthDay(curBirthDayTime));
                    }
                    editPetInfo("birthday=" + curBirthDayTime);
                }
            }).setLabel("", "", "", "", "", "")
                    .setLineSpacingMultiplier(2).setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setRangDate(null, Calendar.getInstance())
                    .build();
        }
        Calendar calendar = Calendar.getInstance();
        // The picker opens on 8 August 1990.
        calendar.set(1990, Calendar.AUGUST, 8);
        // The date is applied on every call, so the picker does not reopen on the date chosen last
        // time.
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    private void editSex() {
        if (sexOptionsView == null) {
            sexOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    tvSex.setText(options1 == 0 ? "帅哥" : "美女");
                    // Index 0 is sent as sex 1 and index 1 as sex 2, the codes setPetInfo reads
                    // back.
                    editPetInfo("sex=" + (options1 + 1));
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null).setLineSpacingMultiplier(2)
                    .setContentTextSize(16)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            // The order of these two labels must match the index mapping in the listener above.
            List<String> optionsItems = new ArrayList<>();
            optionsItems.add("帅哥");
            optionsItems.add("美女");
            sexOptionsView.setPicker(optionsItems);
        }
        sexOptionsView.show();
    }

    void editWeight() {
        if (weightOptionsView == null) {
            weightOptions = new ArrayList<>();
            // Holds "1" to "100", so index i holds the value i + 1; index 12 is "13".
            for (int i = 1; i <= 100; i++) {
                weightOptions.add(String.valueOf(i));
            }

            weightOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The chosen entry is sent as a whole number of kilograms and kept so the next
                    // opening preselects it.
                    curWeightOptions = weightOptions.get(options1);
                    tvWeight.setText(curWeightOptions + "kg");
                    editPetInfo("weight=" + curWeightOptions);
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null).setLineSpacingMultiplier(2)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            weightOptionsView.setPicker(weightOptions);
        }

        // Preselects the entry equal to curWeightOptions, which comes from the loaded profile or
        // the last pick.
        weightOptionsView.setSelectOptions(weightOptions.indexOf(curWeightOptions));
        weightOptionsView.show();
    }

    void editSterilized() {
        if (sterilizedOptionsView == null) {
            sterilizedOptionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    tvSterilization.setText(options1 == 0 ? "未绝育" : "已绝育");
                    // The index is sent as is: 0 for the first label, 1 for the second, the same
                    // coding setPetInfo reads.
                    editPetInfo("sterilized=" + options1);
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null).setLineSpacingMultiplier(2)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            sterilizedOptions = new ArrayList<>();
            sterilizedOptions.add("未绝育");
            sterilizedOptions.add("已绝育");
            sterilizedOptionsView.setPicker(sterilizedOptions);
        }

        // Preselection compares the label currently shown with the option texts, so both spellings
        // must stay identical.
        sterilizedOptionsView.setSelectOptions(sterilizedOptions.indexOf(tvSterilization.getText().toString()));
        sterilizedOptionsView.show();
    }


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
                    // Each index sends one value inside its own range, so a reload shows the same
                    // label; index 2 sends "50", which setPetInfo maps back to the 46cm to 55cm
                    // label.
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
                    editPetInfo("height=" + curShoulderHeightOptions);
                }
            }).setLayoutRes(R.layout.layout_pickerview_options_single, null).setLineSpacingMultiplier(2)
                    .setDividerColor(UIUtils.getColor(R.color.divider_color))
                    .setTextColorCenter(UIUtils.getColor(R.color.pink))
                    .build();
            shoulderHeightOptionsView.setPicker(shoulderHeightOptions);
        }

        // Preselects by comparing the shown label text with the option list.
        shoulderHeightOptionsView.setSelectOptions(shoulderHeightOptions.indexOf(tvShoulderHeight.getText().toString()));
        shoulderHeightOptionsView.show();
    }

    private void uploadHeadImage(String path) {
        loadingDialog.show();
        UploadImageUtil.upload(this, new UploadImageListener() {
            @Override
            public void onComplete(List<String> resultImages) {
                // The dialog is closed here, before editPetInfo opens its own.
                loadingDialog.dismiss();
                // Only the first uploaded result is used; an empty first entry counts as a failed
                // upload and nothing is saved.
                if (TextUtils.isEmpty(resultImages.get(0))) {
                    ToastUtil.toast("图片上传失败");
                    return;
                }
                editPetInfo("headPic=" + resultImages.get(0));
            }
        }, path);
    }

    /**
     * Sends one key=value change together with petId. Success sets RESULT_OK without finishing, so
     * the list refreshes when the user goes back.
     */
    private void editPetInfo(String params) {
        loadingDialog.show();
        HttpManager.request(UriUtils.editPetInfo(petId, params), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                setResult(Activity.RESULT_OK);
                ToastUtil.toast("修改成功");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.ll_back, R.id.tv_birth, R.id.tv_sex, R.id.rl_head, R.id.tv_kind, R.id.tv_shoulder_height, R.id.tv_weight, R.id.tv_sterilization})
    public void onClick(View view) {
        // The keyboard is hidden first so it does not cover the picker or dialog that opens next.
        hideInputWindow();
        switch (view.getId()) {
            case R.id.tv_birth:
                editBirth();
                break;
            case R.id.tv_sex:
                editSex();
                break;
            case R.id.rl_head:
                // Both the camera and the album route return through request code 1001, handled in
                // onActivityResult.
                new AlertDialog.Builder(this).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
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
            case R.id.tv_kind:
                // The kind screen returns its choice under request code 1011.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled only for a RESULT_OK result that carries data.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1001) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("key_result_items");
                if (images != null) {
                    // The local image is shown at once, before the upload below finishes.
                    imageLoader.displayImage(this, images.get(0).path, ivHead, R.drawable.icon_default_head_pet);
                    uploadHeadImage(images.get(0).path);
                }
            } else if (requestCode == 1011) {
                PetKind item = (PetKind) data.getSerializableExtra("key_data");
                if (item != null) {
                    tvKind.setText(item.name);
                    // The chosen kind's id is sent under the key "petId", and its name is shown
                    // right away.
                    editPetInfo("petId=" + item.id);
                }
            }
        }
    }
}
