/*
 * Service content entry with id, name, picture and remark, also inheriting BaseRes fields.
 */
package com.cn.altara.entity;

public class ActServiceContentItem extends BaseRes {
    public int id;
    public String name;
    public String headPic;
    public String remark;
}
