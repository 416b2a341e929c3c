/*
 * Home module content entry: type, picture, text, title, package id, price and name.
 */
package com.cn.altara.entity;

public class HomeItemContent {
	/**
	 *广告类型：
	 *20：页面广告
	 *21：通用广告图文
	 *25:有图有标题广告 
	 */
	public int type;
    public String headPic;
    public String content;
    public String title;
	public int packageId;
	public float price;
	public String name;
}
