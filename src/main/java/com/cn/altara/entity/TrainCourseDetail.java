/*
 * Serializable course record: type, name, intro, duration, normal and other price, picture and
 * photos.
 */
package com.cn.altara.entity;

import java.io.Serializable;
import java.util.List;

public class TrainCourseDetail implements Serializable {
    /**
     * 1:个人
     * 2:社交
     */
    public int type;
    public String name;
    public int id;
    public String intro;
    /**
     * :约1小时:->
     */
    public int time;
    public float price;
    //报名狗狗有时间价格
    public float otherPrice; // 0普通价格。price就是正常价格

    public String headPic;
    public List<String> introPhotos;

    /**
     * These last four fields carry the current selection of content ids, pet and date beside the
     * course description.
     */
    public String contentIds;
    public int petId;
    public String petName;
    public long curSelDate;
}
