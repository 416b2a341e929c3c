package com.cn.altara.entity;

public class User {
    /**头像*/
    public String headPic;
    /**会员uuid*/
    public String uuid;
    /**昵称*/
    public String name = "未完善";
    /**生日*/
    public long birthday;
    /**手机号*/
    public String phone;
    /**身份*/
    public int status;
    /**性别*/
    public int sex;
    /** 地址*/
    public String place;
    public String provinceName;
    public String cityName;
    public String areName;
}
