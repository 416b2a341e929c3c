/*
 * Extends BaseRes with a package detail, its service content items, month calendar entries, a date
 * notice and phone.
 */
package com.cn.altara.entity;

import java.util.List;

public class ActPackageDetailRes extends BaseRes {
    public ActPackageDetail activityPackage;
    public String dateNotice;
    public List<ActServiceContentItem> contentList;
    public List<CommonMonthItem> monthList;
    public String telphone;
}
