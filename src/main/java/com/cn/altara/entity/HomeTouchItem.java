package com.cn.altara.entity;

/**
 * Tap target on the home page; codes 1 to 4 match HomeItemInfo.type.
 */
public class HomeTouchItem {
	/**
	 *点击模块类型：
	 *1：游泳
	 *2：订餐
	 *3:洗浴
	 *4：犬栖
	 *10:常规广告，点击之后跳转到其他页
	 *11:常规广告，点击之后跳转自己的页面
	 *51:左侧的广告（有图有标题）
	 *52:右侧的广告（有标题没图）
	 */
	public int type;
    public String touchTop;
    public String touchBottom;
    public String content;
}
