/*
 * Recharge option: amount, gift amount, tag, sub text, background; inherits BaseRes.
 */
package com.cn.altara.entity;

public class RechargeMoneysItem extends BaseRes {
    public int id;
    public int amount;
    public String giftAmount;
    public String tag;
    public String subText;
    public String bgPic;
}
