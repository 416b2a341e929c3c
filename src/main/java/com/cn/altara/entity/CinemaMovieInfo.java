/*
 * One showing: id, original and current price, language and begin and end times as text.
 */
package com.cn.altara.entity;

public class CinemaMovieInfo {
    public int id;
    public float originalPrice;
    public float price;
    public String language;
    public String beginTimeString;
    public String endTimeString;
}
