/*
 * A named course group of one type with its course entries.
 */
package com.cn.altara.entity;

import java.util.List;

public class TrainCourseItem {
    public String name;
    /**
     * 1:个人
     * 2:社交
     */
    public int type;

    public List<TrainCourseItemContent> contentList;
}
