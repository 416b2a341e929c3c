/*
 * Extends BaseRes with a course, its teacher, phone, content items, month calendar and date
 * notice.
 */
package com.cn.altara.entity;

import java.util.List;

public class TrainCourseDetailRes extends BaseRes {
    public TrainCourseDetail trainClass;
    public TrainTeacher trainTeacher;
    public String telphone;
    public List<CommonContentItem> contentList;
    public List<CommonMonthItem> monthList;
    public String dateNotice;
}
