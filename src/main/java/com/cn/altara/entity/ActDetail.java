/*
 * Plain record of an activity's title, intro, status, name and photo strings.
 */
package com.cn.altara.entity;

import java.util.List;

public class ActDetail {
    public int id;
    public String title;
    public String intro;
    public int status;
    public String name;
    public List<String> introPhotos;
}
