/*
 * Extends BaseRes with a list of consumption records.
 */
package com.cn.altara.entity;

import java.util.List;

public class BusinessListRes extends BaseRes {
    public List<BusinessItem> recordList;
}
