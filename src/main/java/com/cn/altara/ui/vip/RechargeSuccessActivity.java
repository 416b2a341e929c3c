/*
 * Shows the balance after a successful recharge and closes when its button is tapped.
 */
package com.cn.altara.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;

/**
 * @Description 充值成功页面
 */
public class RechargeSuccessActivity extends BaseActivity {

    private int balance;

    @Override
    protected void initIntentData(Bundle bundle) {
        this.balance = bundle.getInt("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);

        //显示余额
        TextView tvBalance = (TextView) findViewById(R.id.tv_balance);
        // balance comes from the key_data int in the launching bundle and is in cents: 2550 shows
        // "当前余额: 25.5元".
        tvBalance.setText("当前余额: " + balance / 100d + "元");

        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
