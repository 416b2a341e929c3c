/*
 * Shows a prompt that sends a phone number on to login or to registration. The two static starters
 * differ only in the "key_type" flag they pass with the phone, and both open the page for a result
 * with a bottom slide-in. Register mode replaces the title, content and button text. Next returns
 * RESULT_OK and opens the matching page with the phone, while close and the empty area just
 * finish. Every finish plays the slide-out.
 */
package com.cn.altara.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;

public class GuideLogRegActivity extends BaseActivity{

    private boolean isGuideLogin=true;
    private String phone;

    public static void guideLogin(BaseActivity mActivity,String phone,int code){
        Bundle b=new Bundle();
        b.putBoolean("key_type",true);
        b.putString("key_tel_phone", phone);
        mActivity.pageJumpHelper.goToOthersForResult(GuideLogRegActivity.class,b,code);
        mActivity.overridePendingTransition(R.anim.push_bottom_in,R.anim.null_anim);
    }

    public static void guideRegister(BaseActivity mActivity,String phone,int code){
        Bundle b=new Bundle();
        b.putBoolean("key_type",false);
        b.putString("key_tel_phone", phone);
        mActivity.pageJumpHelper.goToOthersForResult(GuideLogRegActivity.class,b,code);
        mActivity.overridePendingTransition(R.anim.push_bottom_in,R.anim.null_anim);
    }

    @Override
    protected void initIntentData(Bundle b) {
        isGuideLogin = b.getBoolean("key_type", true);
        phone = b.getString("key_tel_phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_log_reg);
        TextView tvTitle= (TextView) findViewById(R.id.tv_title);
        TextView tvContent= (TextView) findViewById(R.id.tv_content);
        TextView tvNext= (TextView) findViewById(R.id.btv_next);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btv_next).setOnClickListener(this);
        findViewById(R.id.tv_null).setOnClickListener(this);
        // Login mode keeps the texts from the layout.
        if(!isGuideLogin){
            tvTitle.setText("你想注册此用户？");
            tvContent.setText(phone);
            tvNext.setText("前往注册");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
            case R.id.tv_null:
                finish();
                break;
            case R.id.btv_next:
                // The result is set before the next page opens, so the caller can tell the user
                // went on rather than closing the prompt.
                setResult(Activity.RESULT_OK);
                Bundle b=new Bundle();
                b.putString("key_tel_phone", phone);
                if(isGuideLogin){
                    pageJumpHelper.goToOthersF(LoginActivity.class,b);
                }else{
                    pageJumpHelper.goToOthersF(RegisterActivity.class,b);
                }
                break;
        }
    }

    /**
     * Overridden so that every exit, whether by close, the empty area or any other finish call,
     * plays the downward slide-out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_anim,R.anim.push_bottom_out);
    }
}
