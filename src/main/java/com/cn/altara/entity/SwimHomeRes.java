/*
 * Extends BaseRes with three tip texts, a month calendar, banners and two separate intro photo
 * lists.
 */
package com.cn.altara.entity;

import java.util.List;

public class SwimHomeRes extends BaseRes {
    public String daysTip;
    public String priceTip;
    public String tip;
    public List<CommonMonthItem> monthList;
    public List<CommonContentItem> bannerList;
    public List<CommonContentItem> introPhotos;
    public List<CommonContentItem> introPhotos2;
}
