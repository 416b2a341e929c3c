/*
 * Shows the user's membership details and balance, and links to the transaction list and the
 * recharge screen. Details are fetched again in every onResume, so returning from a recharge shows
 * the new balance. A recharge that finishes with RESULT_OK under request 1101 is also reported to
 * this screen's own caller as RESULT_OK.
 */
package com.cn.altara.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.entity.UserVipInfoRes;
import com.cn.altara.utils.UriUtils;

/**
 * @Description 用户会员功能
 */
public class UserVipInfoActivity extends BaseActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_vip_level)
    TextView tvVipLevel;
    @BindView(R.id.tv_vip_id)
    TextView tvVipId;
    @BindView(R.id.tv_balance)
    TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip_info);
        ButterKnife.bind(this);
        // This activity is the title's right-text click listener, so those clicks arrive in
        // onClick alongside the ButterKnife-bound recharge button.
        titleView.setRightTextOnclickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMemberInfo();
    }

    /**
     * @Description 获取用户会员详情
     */
    private void getMemberInfo() {
        loadingDialog.show();
        HttpManager.request(UriUtils.getUseVipInfo(spManager.getUser().uuid), new HttpResponseListener<UserVipInfoRes>() {

            @Override
            public void onSucceed(UserVipInfoRes response) {
                // Balance arrives in cents and is shown in yuan without a unit, so 2550 shows as
                // 25.5.
                tvBalance.setText(String.valueOf(response.blance / 100d));
                tvName.setText(response.name);
                tvVipLevel.setText(response.levelName);
                tvVipId.setText(response.vipId);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1101 is the request code used when opening RechargeMoneysActivity; only its RESULT_OK is
        // forwarded.
        if (resultCode == RESULT_OK && requestCode == 1101) {
            setResult(RESULT_OK);
        }
    }

    @OnClick(R.id.tv_recharge)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // tv_right_title opens the transaction list, while the recharge button opens
            // RechargeMoneysActivity and expects a result under 1101.
            case R.id.tv_right_title://交易记录
                pageJumpHelper.goToOthers(BusinessListActivity.class);
                break;
            case R.id.tv_recharge:
                //充值
                pageJumpHelper.goToOthersForResult(RechargeMoneysActivity.class, null, 1101);
                break;
            default:
                break;
        }
    }

}
