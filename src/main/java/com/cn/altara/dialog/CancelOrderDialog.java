package com.cn.altara.dialog;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;

/**
 * Asks before a booking is cancelled, showing the refund terms. Confirming calls the listener with
 * code 1 and null data; the close icon only dismisses.
 */
public class CancelOrderDialog extends CommonMsgDialog {

    public CancelOrderDialog(BaseActivity context, String refundMessage, OnCallBackListener<String> onCallBackListener) {
        super(context, refundMessage, "取消预约", onCallBackListener);
    }
}
