/*
 * Extends BaseRes with a package item to buy, phone and deal link.
 */
package com.cn.altara.entity;

public class BuyActPackageItemRes extends BaseRes {
    public ActPackageItem partyPackage;
    public String telphone;

    public String dealUrl;
}
