/*
 * Content entry with type, id, name, width, height, picture and content text.
 */
package com.cn.altara.entity;

public class CommonContentItem {
	/**
	 *广告类型：
	 *20：页面广告
	 *21：通用广告图文
	 */
	public int type;
    public int id;
    public String name;
    public int width;
    public int height;
    public String headPic;
    public String content;
}
