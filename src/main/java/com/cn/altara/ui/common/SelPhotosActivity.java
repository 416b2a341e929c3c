/*
 * Runs a transparent screen that launches the shared image picker and returns the picked images to
 * whoever started it. A caller uses one of the three static launchers, which pack a max count and
 * optional crop size into a bundle. initIntentData copies those into fields, and onCreate
 * configures the ImagePicker singleton and opens the gallery grid, or the camera after a CAMERA
 * permission request. onActivityResult then puts the chosen items in the result under
 * KEY_RESULT_ITEMS and finishes.
 */
package com.cn.altara.ui.common;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.loader.GlideImageLoader;
import com.cn.altara.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片界面
 */
public class SelPhotosActivity extends BaseActivity {

    /** 是否直接打开拍照 */
    public static final String KEY_OPEN_CAMERA = "key_open_camera";
    /** 多图模式时，最多单次选择图片数量 */
    public static final String KEY_SEL_MAX_COUNT = "key_sel_max_count";
    /** 单图截图模式时，指定新图片宽 */
    public static final String KEY_NEW_WIDTH = "key_new_width";
    /** 单图截图模式时，指定新图片高 */
    public static final String KEY_NEW_HEIGHT = "key_new_height";
    /** 选择图片结果 */
    public static final String KEY_RESULT_ITEMS = "key_result_items";
    /**
     * Request code for the grid screen; onActivityResult does not check it, so any returning
     * result is treated as the pick.
     */
    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * Empty until the grid screen returns. It is filled once in onActivityResult, which then
     * finishes, so it never grows across picks.
     */
    private final ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * True only when started through the static openCamera launcher.
     */
    private boolean isOpenCamera;
    /** 最多可选择图片数量 */
    private int maxImgCount = 9;
    /** 新图片宽 */
    private int newWidth;
    /** 新图片高 */
    private int newHeight;

    /**
     * 打开相机选择图片
     */
    public static void openCamera(BaseActivity activity, int requestCode, int newWidth, int newHeight) {
        // The count is fixed to 1, so positive sizes crop the photo. For example, openCamera(a,
        // code, 0, 0) skips the crop branch and the picker runs in multi mode with a limit of 1.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_CAMERA, true);
        bundle.putInt(KEY_SEL_MAX_COUNT, 1);
        bundle.putInt(KEY_NEW_WIDTH, newWidth);
        bundle.putInt(KEY_NEW_HEIGHT, newHeight);
        activity.pageJumpHelper.goToOthersForResult(SelPhotosActivity.class, bundle, requestCode);
    }

    /**
     * Passes sizes of 0, so the crop branch in onCreate is never taken.
     */
    public static void singleSelImage(BaseActivity activity, int requestCode) {
        singleSelImage(activity, requestCode, 0, 0);
    }

    /**
     * 单图模式选择图片
     * @param newWidth  指定新图片宽，小于等于0将不限制
     * @param newHeight 指定新图片高，小于等于0将不限制
     */
    public static void singleSelImage(BaseActivity activity, int requestCode, int newWidth, int newHeight) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SEL_MAX_COUNT, 1);
        bundle.putInt(KEY_NEW_WIDTH, newWidth);
        bundle.putInt(KEY_NEW_HEIGHT, newHeight);
        activity.pageJumpHelper.goToOthersForResult(SelPhotosActivity.class, bundle, requestCode);
    }

    /**
     * 多图模式选择图片
     * @param maxCount 最多可选择图片数量
     */
    public static void multiSelImage(BaseActivity activity, int requestCode, int maxCount) {
        // No sizes are stored, so they read back as 0 and a maxCount of 1 still gives an uncropped
        // pick.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SEL_MAX_COUNT, maxCount);
        activity.pageJumpHelper.goToOthersForResult(SelPhotosActivity.class, bundle, requestCode);
    }

    @Override
    protected void initIntentData(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so the field's starting value of 9 is always
        // replaced here; all three launchers do store a count.
        this.isOpenCamera = bundle.getBoolean(KEY_OPEN_CAMERA);
        this.maxImgCount = bundle.getInt(KEY_SEL_MAX_COUNT);
        this.newWidth = bundle.getInt(KEY_NEW_WIDTH, 0);
        this.newHeight = bundle.getInt(KEY_NEW_HEIGHT, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        // Every setting is written again on each launch because the singleton keeps whatever the
        // previous screen set.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setSaveRectangle(true);

        // Cropping applies only to a single image with both sizes positive. For example,
        // singleSelImage(a, code, 300, 200) crops to 300 by 200, while sizes of 0 give a plain
        // pick. The picker instance is shared, so every other launch sets multi mode back.
        if(maxImgCount == 1 && newWidth > 0 && newHeight > 0) {
            imagePicker.setMultiMode(false);
            imagePicker.setCrop(true);
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
            // The 600 by 600 frame is the on-screen crop box; the saved image is produced at
            // newWidth by newHeight.
            imagePicker.setFocusWidth(600);
            imagePicker.setFocusHeight(600);
            imagePicker.setOutPutX(newWidth);
            imagePicker.setOutPutY(newHeight);
        } else {
            imagePicker.setMultiMode(true);
        }

        // Recreated (rotation, restore), the screen waits for the picker it already opened.
        if (savedInstanceState != null) {
            return;
        }
        // The camera path waits for the permission callback, while the gallery path opens the grid
        // at once.
        if(isOpenCamera) {
            openCamera();
        } else {
            startSelImages();
        }
    }

    private void requestPermissions() {
        String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
        // onSucceed checks the grant again with hasPermission and opens the camera only when it
        // holds. Otherwise it shows the settings dialog and leaves this transparent screen open.
        AndPermission.with(this)
                .requestCode(1000)
                .permission(cameraPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            // 有相应权限
                            realOpenCamera();
                        } else {
                            // 没有相应权限，提示去设置中授权
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("\u6743\u9650\u7533\u8bf7\u5931\u8d25")
                                    .setMessage("\u60a8\u62d2\u7edd\u4e86\u6211\u4eec\u5fc5\u8981\u7684\u4e00\u4e9b\u6743\u9650\uff0c\u5df2\u7ecf\u6ca1\u6cd5\u6109\u5feb\u7684\u73a9\u800d\u4e86\uff0c\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6388\u6743\uff01")
                                    .setPositiveButton("\u597d\uff0c\u53bb\u8bbe\u7f6e").show();
                        }
                    }

                    // Only a permanent denial shows the settings dialog. Any other denial
                    // finishes the activity.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 拒绝授权且不再询问时，提示去设置中授权
                        if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                            AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                    .setTitle("\u6743\u9650\u7533\u8bf7\u5931\u8d25")
                                    .setMessage("\u6211\u4eec\u9700\u8981\u7684\u4e00\u4e9b\u6743\u9650\u88ab\u60a8\u62d2\u7edd\u6216\u8005\u7cfb\u7edf\u53d1\u751f\u9519\u8bef\u7533\u8bf7\u5931\u8d25\uff0c\u8bf7\u60a8\u5230\u8bbe\u7f6e\u9875\u9762\u624b\u52a8\u6388\u6743\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff01")
                                    .setPositiveButton("\u597d\uff0c\u53bb\u8bbe\u7f6e").show();
                        } else {
                            // No result is set, so the caller receives RESULT_CANCELED.
                            finish();
                        }
                    }
                })
                .start();
    }

    /**
     * Uses the same request code as the gallery path, so onActivityResult handles photos and picks
     * alike.
     */
    private void realOpenCamera() {
        // 单图模式、 拍照模式
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true); // 是否是直接打开相机
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    private void openCamera() {
        // Instance counterpart of the static launcher; it opens the camera only after the
        // permission callback succeeds.
        requestPermissions();
    }

    private void startSelImages() {
        // selImageList is still empty here, so the limit equals maxImgCount; multiSelImage(a,
        // code, 5) allows 5 images.
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回本次所选的图片
        if (data != null) {
            // The grid screen returns its items under this key. The cast is unchecked, and a
            // missing extra yields null.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if(images != null) {
                // The result is set only when items came back; a cancelled pick with null data
                // leaves the caller with RESULT_CANCELED.
                selImageList.addAll(images);
                Intent intent = new Intent();
                intent.putExtra(KEY_RESULT_ITEMS, selImageList);
                setResult(RESULT_OK, intent);
            }
        }
        // Finishes on every return, so the screen serves exactly one pick.
        finish();
    }
}
