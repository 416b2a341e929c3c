/*
 * Extends BaseRes with banners, houses, a month calendar, date notice, price intro, intro photos
 * and a HomeTime range.
 */
package com.cn.altara.entity;

import java.util.List;

public class FosterDogHomeRes extends BaseRes {
    public List<CommonContentItem> bannerList;
    public List<House> houseList;
    public List<CommonMonthItem> monthList;
    public String dateNotice;
    public String priceIntro;

    public List<CommonContentItem> introPhotos;

    public HomeTime homeTime;
    /**
     * Non-static inner class pairing begin and end long times with label tags; creating one needs
     * an enclosing FosterDogHomeRes.
     */
    public class HomeTime{
        public long beginTime;
        public String beginTag;
        public long endTime;
        public String endTag;
    }
}
