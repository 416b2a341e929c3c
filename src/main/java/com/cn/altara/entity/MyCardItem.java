/*
 * One owned card with its pet's picture, kind, name and activation flag.
 */
package com.cn.altara.entity;

public class MyCardItem {

    public int id;
    public String title;
    public String name;

    public String petHeadPic;
    public String petKind;
    public String petName;
    public int activation; //0未激活， 1激活

}
