package com.cn.altara.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.altara.R;

/**
 * Shows an update prompt with the given text, an update button, a close icon and an optional
 * cancel button. Only the update button reports back, through the callback with code 1 and null
 * data; cancel and close just dismiss the dialog.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private BaseActivity context;
    private OnCallBackListener onCallBackListener;


    public UpdateDialog(BaseActivity context, boolean showCancel, String content, OnCallBackListener onCallBackListener) {
        super(context, R.style.dialog_common);

        this.context = context;
        this.onCallBackListener = onCallBackListener;

        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);

        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvSubmit = findViewById(R.id.tv_update);

        tvContent.setText(content);

        // When showCancel is false the cancel button is hidden and has no listener, so only the
        // close icon or update closes the dialog, as touches outside are ignored.
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(this);
        } else
            tvCancel.setVisibility(View.GONE);

        findViewById(R.id.iv_close).setOnClickListener(this);

        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_update:
                // The listener may be null, in which case update only closes the dialog.
                if (onCallBackListener != null)
                    onCallBackListener.onCallBack(1, null);
                dismiss();
                break;
        }
    }
}
