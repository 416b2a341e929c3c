/*
 * Message centre home screen with two rows, one for service notices (type 1) and one for system
 * notices (type 2). After creation it loads, for the logged-in user, each kind's unread count and
 * latest text, and shows a new-message dot on a row when its count is above zero. Tapping a row
 * opens MsgListActivity for that type and hides the row's dot. When the list returns RESULT_OK,
 * this screen marks its own result OK so its caller can react.
 */
package com.cn.altara.ui.msg;

import android.app.Activity;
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
import com.cn.altara.entity.MsgHomeRes;
import com.cn.altara.utils.UriUtils;

public class MsgHomeActivity extends BaseActivity {
    @BindView(R.id.tv_msg_service)
    TextView tvMsgService;
    @BindView(R.id.iv_msg_service_new)
    View ivMsgServiceNew;
    @BindView(R.id.tv_msg_system)
    TextView tvMsgSystem;
    @BindView(R.id.iv_msg_system_new)
    View ivMsgSystemNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_home);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The request runs in onPostCreate, after onCreate has bound the views it fills.
        loadingDialog.show();
        HttpManager.request(UriUtils.msgHome(spManager.getUser().uuid), new HttpResponseListener<MsgHomeRes>() {
            @Override
            public void onSucceed(MsgHomeRes result) {
                if (result.unReadNoticeCount > 0) ivMsgServiceNew.setVisibility(View.VISIBLE);
                else ivMsgServiceNew.setVisibility(View.GONE);
                if (result.unReadSystemNoticeCount > 0) ivMsgSystemNew.setVisibility(View.VISIBLE);
                else ivMsgSystemNew.setVisibility(View.GONE);
                tvMsgService.setText(result.lastNotice);
                tvMsgSystem.setText(result.lastSystemNotice);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.rl_msg_service, R.id.rl_msg_system})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_msg_service:
                Bundle serviceBundle = new Bundle();
                serviceBundle.putInt("key_type", 1);
                // Both rows use request code 1101, so onActivityResult cannot tell which list
                // returned.
                pageJumpHelper.goToOthersForResult(MsgListActivity.class, serviceBundle, 1101);
                // The dot is hidden locally right away, without asking the server again.
                ivMsgServiceNew.setVisibility(View.GONE);
                break;
            case R.id.rl_msg_system:
                Bundle systemBundle = new Bundle();
                systemBundle.putInt("key_type", 2);
                pageJumpHelper.goToOthersForResult(MsgListActivity.class, systemBundle, 1101);
                ivMsgSystemNew.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MsgListActivity sets RESULT_OK on every finish, so returning from either list always
        // sets this screen's result to OK.
        if (Activity.RESULT_OK == resultCode && 1101 == requestCode) {
            setResult(Activity.RESULT_OK);
        }
    }
}
