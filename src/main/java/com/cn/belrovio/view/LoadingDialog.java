/*
 * Modal dialog that shows the bg_loading image through Glide, with an option to close the owning
 * Activity when the user backs out. The view is built and the image loaded in the constructor.
 * onCreate, which runs on the first show, attaches that view and blocks dismissal by outside
 * touches.
 */
package com.cn.belrovio.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn.altara.R;

/**
 * 加载对话框
 */

public class LoadingDialog extends Dialog {

    private boolean finishActivity = false;
    private View rootView;
    private Activity activity;

    public LoadingDialog(Activity context) {
        super(context, R.style.dialog_loading);
        activity = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ImageView ivLoading = (ImageView) rootView.findViewById(R.id.iv_loading);
        Glide.with(context).load(R.drawable.bg_loading).into(ivLoading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
    }

    public void show(boolean finishActivity) {
        // The flag persists, so a later plain show() still finishes the Activity on back unless
        // show(false) resets it.
        this.finishActivity = finishActivity;
        show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The Activity is finished whenever the flag is set, even if the dialog is not cancelable.
        if (finishActivity) {
            activity.finish();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // If super.dismiss throws, hiding is the fallback; both failures are only printed,
            // never rethrown.
            try {
                hide();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
