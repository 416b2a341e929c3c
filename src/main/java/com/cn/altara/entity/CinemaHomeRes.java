/*
 * Extends BaseRes with movie items and banner content items for the cinema listing.
 */
package com.cn.altara.entity;

import java.util.List;

public class CinemaHomeRes extends BaseRes {
    public List<CinemaMovieItem> movieList;
    public List<CommonContentItem> bannerList;
}
