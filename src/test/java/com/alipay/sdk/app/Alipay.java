package com.alipay.sdk.app;

/** For tests only: makes the Alipay stand-in answer paid, or unpaid again. */
public class Alipay {

    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
