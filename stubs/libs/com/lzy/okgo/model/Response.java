/* Stand-in for OkGo's response (com.lzy.okgo.model.Response): the body, or why there is none. */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    /** The HTTP reason phrase, or the error's description when the request failed. */
    public String message() {
        return message;
    }
}
