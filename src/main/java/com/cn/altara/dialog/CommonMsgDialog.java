/*
 * Shows a modal message with a single confirm button and a close icon. The two shorter
 * constructors feed the full one, passing null for any missing button text or callback. Confirm
 * calls the callback with code 1 and a null payload when one was given; both buttons dismiss.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.altara.R;

public class CommonMsgDialog extends Dialog implements View.OnClickListener {

    private BaseActivity context;
    private OnCallBackListener onCallBackListener;

    public CommonMsgDialog(BaseActivity context, String content) {
        this(context, content, null, null);
    }

    public CommonMsgDialog(BaseActivity context, String content, String btnText) {
        this(context, content, btnText, null);
    }

    public CommonMsgDialog(BaseActivity context, String content, String btnText, OnCallBackListener onCallBackListener) {
        super(context, R.style.dialog_common);
        this.context = context;
        this.onCallBackListener = onCallBackListener;
        setContentView(R.layout.dialog_common_msg);
        setCanceledOnTouchOutside(false);

        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvSubmit = findViewById(R.id.tv_submit);
        tvContent.setText(content);
        // Null or empty button text leaves the label from the layout in place.
        if (!TextUtils.isEmpty(btnText))
            tvSubmit.setText(btnText);

        findViewById(R.id.iv_close).setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Without a callback, confirm behaves like close and only dismisses.
                if (onCallBackListener != null)
                    onCallBackListener.onCallBack(1, null);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
