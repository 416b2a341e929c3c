package com.cn.belrovio.http;

import com.cn.belrovio.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 描述：网络请求日志，经 LogUtils 输出；响应体只读副本，不消耗
 */
public class HttpLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!LogUtils.enabled) {
            return chain.proceed(request);
        }
        String body = "";
        if (request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = " " + buffer.readUtf8();
        }
        LogUtils.d("--> " + request.method() + " " + request.url() + body);
        Response response = chain.proceed(request);
        LogUtils.d("<-- " + response.code() + " " + response.message() + " " + request.url());
        if (isText(response.body().contentType())) {
            LogUtils.d(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json")
                || type.subtype().contains("form"));
    }
}
