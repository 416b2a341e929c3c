package com.cn.belrovio.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cn.altara.R;
import com.cn.belrovio.loader.ImageLoader;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.pagejump.PageJumpHelper;
import com.cn.belrovio.pagejump.PageJumpHelperImpl;
import com.cn.belrovio.view.LoadingDialog;

/**
 * Base of every screen. The screen's arguments (the "intentData" extra, or an empty Bundle when
 * there is none) reach initIntentData within super.onCreate, before the subclass's own onCreate
 * body runs. A layout's iv_back (the title bar's back arrow) acts as the back key.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    public SpManager spManager;
    public LoadingDialog loadingDialog;
    public PageJumpHelper pageJumpHelper = new PageJumpHelperImpl(this);
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spManager = SpManager.getInstance(this);
        loadingDialog = new LoadingDialog(this);
        Bundle bundle = getIntent().getBundleExtra("intentData");
        initIntentData(bundle != null ? bundle : new Bundle());
    }

    protected void initIntentData(Bundle bundle) {
    }

    public BaseActivity getThisActivity() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initBack();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initBack();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initBack();
    }

    private void initBack() {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    /**
     * Hands the result's extras on to onActivityResult(int, int, Bundle).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(requestCode, resultCode, data == null ? null : data.getExtras());
    }

    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
    }
}
