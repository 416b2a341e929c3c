/*
 * Single-method callback that passes an integer flag with a typed value.
 */
package com.cn.belrovio.listener;

/**
 * 描述：自定义回调
 */
public interface OnCallBackListener<T> {
    void onCallBack(int flag, T t);
}
