/*
 * Shows a purchase-success screen with a name and notice passed in under "key_name" and
 * "key_info". When "key_type" is true its next button just finishes; otherwise it opens the order
 * list. Every finish() reports RESULT_OK to the caller.
 */
package com.cn.altara.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;

public class SubmitCardOrdeSuccessActivity extends BaseActivity {

    private String name;
    private String notice;
    private boolean isForOrder = false;

    @Override
    protected void initIntentData(Bundle bundle) {
        name = bundle.getString("key_name");
        notice = bundle.getString("key_info");
        // getBoolean returns false when "key_type" is absent, so callers that omit it get the
        // open-order-list behaviour.
        isForOrder = bundle.getBoolean("key_type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_card_order_success);


        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_notice)).setText(notice);
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isForOrder){
                    finish();
                }else{
                    pageJumpHelper.goToOthersF(OrderListActivity.class);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Overriding finish() makes every path that closes this screen through finish() return
        // RESULT_OK, not only the button.
        setResult(RESULT_OK);
        super.finish();
    }
}
