/*
 * Extends BaseRes with one movie's detail and a phone number under the field name telephone.
 */
package com.cn.altara.entity;

import java.util.List;

public class MovieDetailRes extends BaseRes {
    public MovieDetail movie;
    public String telephone;

    /**
     * Non-static inner class holding names, title background, intro, player, status, price and
     * duration strings, release time and photos.
     */
    public class MovieDetail {
        public int id;
        public String name;
        public String title;
        public String titleBgPhoto;
        public String intro;
        public String player;
        public int status;
        public String price;
        public String duration;
        public String releaseTime;
        public List<String> introPhotos;
    }
}
