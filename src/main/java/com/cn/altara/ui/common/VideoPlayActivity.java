package com.cn.altara.ui.common;

import android.os.Bundle;

import com.cn.belrovio.base.BaseActivity;
import com.cn.altara.R;
import com.cn.altara.utils.ConstantsUtil;
import com.upyun.upplayer.widget.UpVideoView;

/**
 * Plays the video whose URL comes under KEY_DATA (push and banner jumps of type 2).
 */
public class VideoPlayActivity extends BaseActivity {
    private UpVideoView upVideoView;
    private String videoUrl;

    @Override
    protected void initIntentData(Bundle bundle) {
        videoUrl = bundle.getString(ConstantsUtil.KEY_DATA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        upVideoView = (UpVideoView) findViewById(R.id.uvv_vido);
        upVideoView.setVideoPath(videoUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        upVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        upVideoView.pause();
    }

    @Override
    public void onBackPressed() {
        if (upVideoView.isFullState())
            upVideoView.exitFullScreen(this);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        upVideoView.release(true);
    }
}
