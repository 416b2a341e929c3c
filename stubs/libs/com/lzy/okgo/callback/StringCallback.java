/* Stand-in for OkGo's text callback (com.lzy.okgo.callback.StringCallback); called on the main thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

public abstract class StringCallback {
    public void onStart(Request<String, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<String> response);

    /** A non-2xx answer or a failed request. */
    public void onError(Response<String> response) {
    }
}
