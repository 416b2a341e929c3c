package com.cn.belrovio.http.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

/**
 * 描述：下载回调，以下载地址为 tag
 */
public abstract class DownListener extends DownloadListener {

    public DownListener(String tag) {
        super(tag);
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }
}
