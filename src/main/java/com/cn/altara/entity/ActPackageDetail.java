/*
 * Serializable record of one activity package: people and pet limits beside current counts,
 * display texts, a price string, a long time value and photo strings.
 */
package com.cn.altara.entity;

import java.io.Serializable;
import java.util.List;

public class ActPackageDetail implements Serializable {
    public int id;
    /**
     * Limits pair with curUserCount and curPetCount; nothing in this class keeps current counts at
     * or below them.
     */
    public int maxPeopleCount;
    public int maxPetCount;
    public int curUserCount;
    public int curPetCount;
    public String name;
    public String headPic;
    public String price;
    public String title;
    public String intro;
    public String flow;
    public long time;
    public List<String> introPhotos;
}
