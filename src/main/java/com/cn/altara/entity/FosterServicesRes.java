/*
 * Extends BaseRes with a priced stay: added services, time span as both timestamps and text,
 * house, pets and gift strings.
 */
package com.cn.altara.entity;

import java.util.List;

public class FosterServicesRes extends BaseRes {
    public float price;//总价
    public List<FosterServicesItem> addServiceList;
    public long beginTime; //开始时间戳
    public long endTime; //结束
    public String dateBegin; // yyyy-MM-dd HH:mm:ss
    public String dateEnd; // yyyy-MM-dd HH:mm:ss
    public String houseName;
    public String houseHeadPic;
    public int houseId;
    public String petIds;
    public String petName;
    public String petSizeName;

    /**
     * Current selection: the price is a float default zero and the ids start as an empty string
     * rather than null.
     */
    public float curSelServicePrice;
    public String curSelServiceIds = "";
    public List<String> giftList;

}
