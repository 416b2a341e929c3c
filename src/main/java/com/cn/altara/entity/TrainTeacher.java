/*
 * Teacher profile with title, name, picture, qualification strings and intro.
 */
package com.cn.altara.entity;

public class TrainTeacher {
    public int id;
    public String title;
    public String name;
    public String headPic;
    public String[] qualifications;
    public String intro;
}
