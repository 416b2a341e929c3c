package com.cn.altara.pay.ali;

import java.util.Map;

/**
 * Alipay's answer to a payment: resultStatus "9000" means paid, "6001" cancelled by the user.
 */
public class PayResult {

    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
