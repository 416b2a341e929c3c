/*
 * Extends BaseRes with name, picture, an int balance, membership name and recharge options.
 */
package com.cn.altara.entity;

import java.util.List;

public class RechargeMoneysRes extends BaseRes {
    public String name;
    public String headPic;
    public int blance;
    public String vipTypeName;
    public List<RechargeMoneysItem> storedValueList;
}
