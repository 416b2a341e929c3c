/*
 * Stand-in for OkGo's request base (com.lzy.okgo.request.Request): URL, tag and params, sent by
 * OkHttp with OkGo's common headers and params; the callback runs on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Added after the common params, so a key given here replaces the common value. */
    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    /** The OkHttp request with the common headers, the common params and this request's params. */
    public okhttp3.Request build() {
        OkGo okGo = OkGo.getInstance();
        Map<String, String> all = new LinkedHashMap<>(okGo.getCommonParams().urlParamsMap);
        all.putAll(params);
        okhttp3.Request.Builder builder = build(all).tag(tag);
        for (Map.Entry<String, String> header : okGo.getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    abstract okhttp3.Request.Builder build(Map<String, String> params);

    /** Calls onStart, then onSuccess with the body text for a 2xx answer, else onError. */
    public void execute(final StringCallback callback) {
        OkGo.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onStart((Request) Request.this);
            }
        });
        send(OkGo.getInstance().getRetryCount(), callback);
    }

    private void send(final int retries, final StringCallback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries > 0 && !call.isCanceled()) {
                    send(retries - 1, callback);
                } else {
                    deliver(callback, false, null, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    deliver(callback, response.isSuccessful(), response.body().string(), response.message());
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final StringCallback callback, final boolean ok, String body, String message) {
        final Response<String> response = new Response<>(body, message);
        OkGo.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
