package com.cn.altara.entity;

import java.util.List;

/**
 * Home module: type picks the service, and contentList holds its entries.
 */
public class HomeItemInfo {
	/**
	 *模块类型:
	 *1:游泳
	 *2:订餐
	 *3:洗浴
	 *4:犬栖
	 */
	public int type;
	public String name;
	public List<HomeItemContent> contentList;

}
