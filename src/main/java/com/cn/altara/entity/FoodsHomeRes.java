/*
 * Extends BaseRes with a notice, menu header, food items, phone and deal link.
 */
package com.cn.altara.entity;

import java.util.List;

public class FoodsHomeRes extends BaseRes {

    public String notice;
    
    public FoodsHeadInfo foodMenu;
    public List<FoodsItem> foodList;
    public String telphone;

    public String dealUrl;
}
