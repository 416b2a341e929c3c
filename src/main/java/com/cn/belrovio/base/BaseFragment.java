package com.cn.belrovio.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cn.belrovio.loader.ImageLoader;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.pagejump.PageJumpHelper;
import com.cn.belrovio.pagejump.PageJumpHelperImpl;
import com.cn.belrovio.view.LoadingDialog;

/**
 * Base of the fragments, hosted by a BaseActivity. Screens started for result through its
 * pageJumpHelper report back to this fragment's onActivityResult.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected BaseActivity baseActivity;
    protected LoadingDialog loadingDialog;
    protected SpManager spManager;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected PageJumpHelper pageJumpHelper = new PageJumpHelperImpl(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
        spManager = SpManager.getInstance(context);
        loadingDialog = new LoadingDialog(baseActivity);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hands the result's extras on to onActivityResult(int, int, Bundle).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(requestCode, resultCode, data == null ? null : data.getExtras());
    }

    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
    }
}
