package com.cn.belrovio.http.callback;

import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.entity.BaseRes;
import com.lzy.okgo.model.Progress;

/**
 * 描述：网络请求回调。HttpManager 按子类的泛型参数解析响应，所以它必须是类；失败默认提示信息
 */
public abstract class HttpResponseListener<T extends BaseRes> implements HttpListener<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(Progress progress) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onFailed(String message) {
        ToastUtil.toast(message);
    }
}
