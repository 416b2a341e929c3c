/*
 * Response holding a membership level id and level name, a name and a float balance.
 */
package com.cn.altara.entity;

public class UserVipInfoRes extends BaseRes {

    public String vipId;//等级id
    public String levelName;/*会员等级名称*/
    public String name;
    public float blance;//余额
}
