/*
 * One food offering with serving time, remaining count, price and a three-state status.
 */
package com.cn.altara.entity;

public class FoodsItem {
    public int id;
    public String foodTime;
    public String name;
    public String headPic;
    public String intro;
    public int status;//0可选，1已结束，2满人
    public int leftCount;
    public float price;
}
