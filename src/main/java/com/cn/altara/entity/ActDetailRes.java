/*
 * Extends BaseRes to carry one ActDetail plus its package items, phone and deal link.
 */
package com.cn.altara.entity;

import java.util.List;

public class ActDetailRes extends BaseRes {
    public ActDetail party;
    public List<ActPackageItem> packageList;
    public String telphone;
    public String dealUrl;
}
