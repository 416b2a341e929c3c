/*
 * One course card joining class fields (id, name, type, price text, brief, picture) with teacher
 * fields (id, name, title, picture, qualifications).
 */
package com.cn.altara.entity;

public class TrainCourseItemContent {
    public String[] teacherQualifications;
    public String classPrice; //优惠的时候，控制 原来的有划线   优惠的没有

    public String classBriefContent;
    public String classHeadPic;
    public int classType;//1个人训练 2社交
    public String teacherName;
    public int classId;
    public String teacherTitle;
    public String className;
    public String teacherHeadPic;
    public int teacherId;
}
