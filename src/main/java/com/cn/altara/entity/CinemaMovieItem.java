/*
 * A movie with display fields and its showings grouped by date, nesting movie, date, then showing.
 */
package com.cn.altara.entity;

import java.util.List;

public class CinemaMovieItem {
    public int id;
    public String name;
    public String headPic;
    public String title;
    public String titleBgPhoto;
    public List<CinemaMovieDateItem> dateList;
}
