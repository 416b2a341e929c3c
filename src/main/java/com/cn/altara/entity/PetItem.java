/*
 * Serializable pet profile: name, picture, breed line, sex and sterilized codes, birthday as a
 * long, weight, height and age text.
 */
package com.cn.altara.entity;

import java.io.Serializable;

public class PetItem implements Serializable {
    public int id;
    public String name;
    public String headPic;
    public String bloodLine;
    public int sex; //1 雄 2雌
    public long birthday;
    public float weight;
    public float height;
    public String age;
    public int sterilized; //1已绝育 0未绝育

}
