/*
 * Extends BaseRes with the user profile: name, picture, unread and unpaid counts, balance,
 * membership name, phone, pets, and a live flag with its URL.
 */
package com.cn.altara.entity;

import java.util.List;

public class MeInfoRes extends BaseRes {
    public String userName;
    public String userHeadPic;
    public int unreadMessageCount;

    public int unpayOrderCount;
    public float vipBalance;
    public String vipTypeName;

    public String telphone;
    public List<PetItem> petList;
    public int live;
    public String liveUrl;

}
