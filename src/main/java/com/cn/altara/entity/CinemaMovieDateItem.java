/*
 * Groups the showings of one date under a display date string.
 */
package com.cn.altara.entity;

import java.util.List;

public class CinemaMovieDateItem {
    public String dateString;
    public List<CinemaMovieInfo> filmingList;
}
