/*
 * Extends BaseRes with an update check's version, prompt flag, checkUC and checkUrl strings.
 */
package com.cn.altara.entity;

public class CheckUpdateRes extends BaseRes {
    public String checkV;//T=整包更新，热更新版本J的版本号（J只会比T小AA.BB.CC.DD） 例：AA.BB一起作为T
    public int checkF;//0不提示，1提示
    public String checkUC;
    public String checkUrl;
}
