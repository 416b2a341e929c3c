package com.upyun.upplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Stand-in for UpYun's player view, over android.widget.VideoView. A tap turns it full screen
 * (landscape, no status bar, full height) until exitFullScreen; release(true) forgets the path, so
 * resume and start do nothing until a new one is set.
 */
public class UpVideoView extends VideoView {

    private String path;
    private boolean fullState;
    private int windowHeight;

    public UpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fullState && getContext() instanceof Activity) {
                    setFullScreen((Activity) getContext(), true);
                }
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        this.path = path;
        super.setVideoPath(path);
    }

    public boolean isUrlEmpty() {
        return TextUtils.isEmpty(path);
    }

    public boolean isFullState() {
        return fullState;
    }

    public void exitFullScreen(Activity activity) {
        setFullScreen(activity, false);
    }

    private void setFullScreen(Activity activity, boolean full) {
        fullState = full;
        activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (full) {
            windowHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = windowHeight;
        }
        setLayoutParams(params);
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            path = null;
            setVideoURI(null);
        }
    }
}
