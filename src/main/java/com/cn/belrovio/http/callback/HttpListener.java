/*
 * Callback contract for one network request: HttpManager reports an outcome through onFailed or
 * onSucceed with the parsed response, then onFinish.
 */
package com.cn.belrovio.http.callback;

import com.cn.altara.entity.BaseRes;
import com.lzy.okgo.model.Progress;

/**
 * 描述：网络请求
 */
public interface HttpListener<T extends BaseRes> {
    void onStart();

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);

    void onFailed(String message);

    void onSucceed(T baseRes);
}
