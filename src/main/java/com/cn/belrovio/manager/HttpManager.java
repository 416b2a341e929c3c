/*
 * Sends GET and POST requests through OkGo and turns each string response into a BaseRes subtype
 * for an HttpListener. The short overloads fill in a tag, an empty HttpParams or an empty map, and
 * end in one full get or post. Both of those reject an empty URL at once and share onSuccessBack
 * for parsing. onSuccessBack picks the target class from the listener's generic superclass, then
 * calls onFailed or onSucceed. onFinish follows a failure and ends every parsed response.
 * OkDownload handles file downloads separately.
 */
package com.cn.belrovio.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.http.HttpParams;
import com.cn.belrovio.http.callback.DownListener;
import com.cn.belrovio.http.callback.HttpListener;
import com.cn.belrovio.utils.LogUtils;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.utils.UriUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：网络请求实现
 */
public class HttpManager {

    // --------------------------------- net request ---------------------------------

    /**
     * 网络请求基类
     */
    public static <T extends BaseRes> void request(String url, HttpListener<T> httpListener) {
        // The two-argument form posts and uses the URL itself as the request tag.
        post(url, httpListener);
    }

    /**
     * 网络请求基类
     */
    public static <T extends BaseRes> void request(String url, HttpParams httpParams, HttpListener<T> httpListener) {
        post(url, url, httpParams, httpListener);
    }

    /**
     * 网络请求基类
     */
    public static <T extends BaseRes> void request(Object tag, String url, HttpListener<T> httpListener) {
        get(tag, url, httpListener);
    }

    // --------------------------------- get method ---------------------------------

    public static <T extends BaseRes> void get(String url, HttpListener<T> httpListener) {
        get(null, url, httpListener);
    }

    /**
     * With no params given, this GET sends an empty HttpParams, so its urlParamsMap is what gets
     * sent.
     */
    public static <T extends BaseRes> void get(Object tag, String url, HttpListener<T> httpListener) {
        get(tag, url, new HttpParams(), httpListener);
    }

    /**
     * A null HttpParams is replaced by an empty map, so the full get never receives null params.
     */
    public static <T extends BaseRes> void get(Object tag, String url, HttpParams httpParams, HttpListener<T> httpListener) {
        if (httpParams != null) {
            get(tag, url, httpParams.urlParamsMap, httpListener);
        } else {
            get(tag, url, new HashMap(), httpListener);
        }
    }

    public static <T extends BaseRes> void get(Object tag, String url, Map<String, String> params, final HttpListener<T> httpListener) {
        // An empty or null URL never reaches OkGo; the listener gets onFailed and onFinish right
        // away.
        if (TextUtils.isEmpty(url)) {
            if (httpListener != null) {
                httpListener.onFailed("url is null");
                httpListener.onFinish();
            }
            return;
        }

        // The tag is attached to the OkGo request and may be null.
        OkGo.<String>get(url)
                .tag(tag)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (httpListener != null) {
                            httpListener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        onSuccessBack(response, httpListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // response.message() supplies the failure text on a network or HTTP error.
                        if (httpListener != null) {
                            httpListener.onFailed(response.message());
                            httpListener.onFinish();
                        }
                    }
                });
    }

    // --------------------------------- post method ---------------------------------

    public static <T extends BaseRes> void post(String url, HttpListener<T> httpListener) {
        // As with request, the URL doubles as the tag.
        post(url, url, httpListener);
    }

    public static <T extends BaseRes> void post(Object tag, String url, HttpListener<T> httpListener) {
        post(tag, url, new HttpParams(), httpListener);
    }

    public static <T extends BaseRes> void post(Object tag, String url, HttpParams httpParams, HttpListener<T> httpListener) {
        if (httpParams != null) {
            // The caller's urlParamsMap is passed on as is, and query pairs from the URL are added
            // into that same map.
            post(tag, url, httpParams.urlParamsMap, httpListener);
        } else {
            post(tag, url, new HashMap(), httpListener);
        }
    }

    /**
     * Sends a POST with form params. A query string on a base-URL address is moved into the
     * params, and the query is rebuilt only for the log line.
     */
    public static <T extends BaseRes> void post(Object tag, String url, Map<String, String> params, final HttpListener<T> httpListener) {
        if (TextUtils.isEmpty(url)) {
            if (httpListener != null) {
                httpListener.onFailed("url is null");
                httpListener.onFinish();
            }
            return;
        }

        String path = url;
        String urlParams = "";

        // Only URLs starting with UriUtils.getUriBase() have their query split off. Other URLs are
        // posted exactly as given, query included.
        if (url.startsWith(UriUtils.getUriBase()) && url.contains("?")) {
            path = url.substring(0, url.indexOf("?"));
            urlParams = url.substring(url.indexOf("?") + 1, url.length());

            if (!TextUtils.isEmpty(urlParams)) {
                String[] paramsArray = urlParams.split("&");
                for (String itemArray : paramsArray) {
                    if (itemArray.contains("=")) {
                        // Only the first "=" splits a pair, so "t=a=b" gives key "t" and value
                        // "a=b". Pieces with no "=" are dropped.
                        String paramsKey = itemArray.substring(0, itemArray.indexOf("="));
                        String paramsValue = itemArray.substring(itemArray.indexOf("=") + 1, itemArray.length());
                        // Explicit params win over the URL: with url "…/x?a=1&b=2" and params
                        // {a=9}, path becomes "…/x" and params end as {a=9, b=2}.
                        if (!params.containsKey(paramsKey))
                            params.put(paramsKey, paramsValue);
                    }
                }
            }
        }

        if (params.size() > 0) {
            // The log text is rebuilt from the merged map in its iteration order, each pair
            // followed by "&", and the last "&" is cut off.
            urlParams = "";
            for (String paramsKey : params.keySet()) {
                urlParams += paramsKey + "=" + params.get(paramsKey) + "&";
            }
            urlParams = urlParams.substring(0, urlParams.length() - 1);
        }

        LogUtils.e(TextUtils.isEmpty(urlParams) ? path : path + "?" + urlParams);

        // The request goes to the path without its query, with the merged map as form params.
        OkGo.<String>post(path)
                .tag(tag)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onSuccessBack(response, httpListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (httpListener != null) {
                            httpListener.onFailed(response.message());
                            httpListener.onFinish();
                        }
                    }
                });
    }

    /**
     * Parses a successful HTTP response. Success also requires the parsed object's isSuccesss() to
     * be true; otherwise its message field becomes the failure text.
     */
    private static <T extends BaseRes> void onSuccessBack(Response<String> response, final HttpListener<T> httpListener) {
        if (httpListener == null) {
            return;
        }

        if (TextUtils.isEmpty(response.body())) {
            httpListener.onFailed("server response null");
            httpListener.onFinish();
            return;
        }

        // A parameterized generic superclass exists only when the listener extends a generic class
        // with a concrete type, for example an anonymous subclass of a generic callback. A
        // listener that implements HttpListener directly has Object as its superclass and takes
        // the BaseRes branch.
        Type genType = httpListener.getClass().getGenericSuperclass();
        if (genType == null || !(genType instanceof ParameterizedType)) {
            BaseRes baseRes = JSON.parseObject(response.body(), BaseRes.class);
            if (baseRes != null && baseRes.isSuccesss()) {
                try {
                    // The cast is unchecked, so a mismatch only shows up while onSucceed runs.
                    // That failure, like any other exception from onSucceed, becomes onFailed.
                    httpListener.onSucceed((T) baseRes);
                } catch (Exception e) {
                    httpListener.onFailed(e.getMessage());
                }
            } else if (baseRes == null) {
                httpListener.onFailed("服务器返回null!!!");
            } else {
                httpListener.onFailed(baseRes.message);
            }
            httpListener.onFinish();
        } else {
            // The first type argument of the listener's superclass is taken as the JSON target
            // class.
            Class clazz = (Class) ((ParameterizedType) genType).getActualTypeArguments()[0];
            try {
                T res = (T) JSON.parseObject(response.body(), clazz);
                if (res != null && res.isSuccesss()) {
                    httpListener.onSucceed(res);
                } else if (res == null) {
                    httpListener.onFailed("服务器返回null!!!");
                } else {
                    httpListener.onFailed(res.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                httpListener.onFailed(e.getMessage());
            } finally {
                // The finally block makes onFinish run once, whether parsing succeeds, fails or
                // throws.
                httpListener.onFinish();
            }
        }
    }

    /**
     * 请求 下载
     */
    public void download(String fileUrl, DownListener downListener) {
        // The file URL is also the tag of the OkDownload task, and downListener is registered on
        // it before it starts.
        GetRequest<File> request = OkGo.get(fileUrl);
        OkDownload
                .request(fileUrl, request)
                .register(downListener)
                .start();
    }

}
