/*
 * Extends BaseRes with a list of banner content items and a list of home module entries.
 */
package com.cn.altara.entity;

import java.util.List;

public class ActHomeDataRes extends BaseRes {
    public List<CommonContentItem> bannerList;

    public List<HomeItemInfo> homeList;
}
