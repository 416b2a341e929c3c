/*
 * One card type for sale with notice, sold-out status and a price string.
 */
package com.cn.altara.entity;

public class CardTypeItem {
    public int id;
    public String title;
    public String headPic;
    public String name;
    public String notice;
    public int status;//0正常，1售罄
    public String price;
}
