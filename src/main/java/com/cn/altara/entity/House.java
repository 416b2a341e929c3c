/*
 * Room entry with status code, name, picture and price tag text.
 */
package com.cn.altara.entity;

public class House {
    public int id;
    public int status; // 0空闲 1已占用 2维修中，
    public String name;
    public String headPic;
    public String priceTag;
}
