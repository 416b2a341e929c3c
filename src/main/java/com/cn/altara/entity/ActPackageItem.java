package com.cn.altara.entity;

/**
 * Purchasable package row with price, stock status and remaining count.
 */
public class ActPackageItem {
    public String id;
    public String headPic;
    public String name;
    public String title;
    public String partyName;
    public float price;
    public int status;//0正常，1售罄
    public int leftCount;//剩余数量
    /**
     * Defaults to a quantity of one, not zero.
     */
    public int curCount = 1;
}
