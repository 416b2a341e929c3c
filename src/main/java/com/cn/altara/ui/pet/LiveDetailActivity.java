/*
 * Plays a live video stream for one order and tells the server when viewing ends. The order id and
 * stream address come in through the intent bundle; opening the screen keeps the display on and
 * starts playback after a delay. Pause and resume follow the activity lifecycle, back leaves full
 * screen first, and stopping releases the player and sends the close-live request.
 */
package com.cn.altara.ui.pet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.utils.UriUtils;
import com.upyun.upplayer.widget.UpVideoView;

public class LiveDetailActivity extends BaseActivity {
    private TableLayout mHudView;
    private UpVideoView upVideoView;
    private String liveUrl;
    private String orderId;

    @Override
    protected void initIntentData(Bundle bundle) {
        // liveUrl set here is what onCreate checks before scheduling playback.
        orderId = bundle.getString("key_id");
        liveUrl = bundle.getString("key_data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_live_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mHudView = (TableLayout) findViewById(R.id.hud_view);

        upVideoView = (UpVideoView) findViewById(R.id.uvv_vido);
        if (!TextUtils.isEmpty(liveUrl)) {
            loadingDialog.show();
            // Playback starts 3600 ms after opening, with the loading dialog shown until then,
            // unless the page has been left by then.
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    loadingDialog.dismiss();
                    upVideoView.setVideoPath(liveUrl);
                    upVideoView.start();
                }
            }, 3600);
        }
    }

    /**
     * 生命周期控制
     */
    @Override
    protected void onResume() {
        super.onResume();

        upVideoView.resume();
        // Start is only called once a path has been set, so resuming before the delayed start does
        // not begin playback.
        if (!upVideoView.isUrlEmpty()) {
            upVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        upVideoView.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; a second press closes the page.
        if (upVideoView.isFullState())
            upVideoView.exitFullScreen(this);
        else
            super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        upVideoView.release(true);//退出时调用此方法，释放当前播放资源
        closeLive();
    }

    /**
     * 退出直播
     */
    private void closeLive() {
        // Tells the server the live view for this user's uuid and orderId is closed; no listener
        // is passed, so the result is not handled.
        HttpManager.request(UriUtils.closeLive(spManager.getUser().uuid, orderId), null);
    }
}
