package com.upyun.library.listener;

/**
 * Stand-in for the UpYun upload SDK's completion callback; result is the server's JSON answer.
 */
public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
