/*
 * Extends BaseRes with course groups and banner content items.
 */
package com.cn.altara.entity;

import java.util.List;

public class TrainDogHomeRes extends BaseRes {
    public List<TrainCourseItem> homeList;
    public List<CommonContentItem> bannerList;
}
