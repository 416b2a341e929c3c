/*
 * Card description: id, type, title, intro, name and photo strings.
 */
package com.cn.altara.entity;

import java.util.List;

public class CardDetail {
    public int id;
    public int type;
    public String title;
    public String intro;
    public String name;
    public List<String> introPhotos;
}
