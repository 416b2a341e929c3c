/*
 * Training content option: id, name and a price kept as a string.
 */
package com.cn.altara.entity;

public class TrainContentItem {
    public String id;
    public String name;
    public String price;
}
