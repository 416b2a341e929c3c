/*
 * Shows an order-success screen. When "key_type" is true its button finishes back to the caller;
 * otherwise it opens the order list. Every finish() returns RESULT_OK.
 */
package com.cn.altara.ui.order;

import android.os.Bundle;
import android.view.View;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;

public class SubmitOrdeSuccessActivity extends BaseActivity {
    private boolean isForOrder = false;
    public String fosterOrderCode;

    @Override
    protected void initIntentData(Bundle bundle) {
        isForOrder = bundle.getBoolean("key_type");
        // The order list passes "key_data" only for type 2 orders, so fosterOrderCode is null for
        // other orders and for callers such as cardPay.
        fosterOrderCode = bundle.getString("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order_success);
        findViewById(R.id.tv_see_order).setOnClickListener(new View.OnClickListener() {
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
        // RESULT_OK is set on each finish(), so a caller waiting for a result sees success however
        // the screen closes through finish().
        setResult(RESULT_OK);
        super.finish();
    }
}
