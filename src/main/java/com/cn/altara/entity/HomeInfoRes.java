package com.cn.altara.entity;

import java.util.List;

public class HomeInfoRes extends BaseRes {
	public List<HomeItemInfo> homeList;
	public List<HomeTouchItem> touchList;
	public String dogDeal;//注册协议
	public String dogwhereDeal;//犬栖协议

	//以下是app版本判断的
	public List<String> androidHeadPic;//安卓缓存头部图片地址
	public int update;//是否更新，1是，0否

	//以下是洗浴的相关占位图（永远不变）
	public int width = 1162;
	public int height = 504;


	public String bathDeal;//洗浴协议
	public String swimDeal;//游泳协议
	public String buyDeal;//购物协议
	public String fosterDeal;//寄养协议
	public String movieDeal;//投影协议
	public String refundDeal;//退款协议

	public String telphone;
	
}
