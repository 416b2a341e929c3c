/*
 * Menu header: id, title, intro, name and intro photo strings.
 */
package com.cn.altara.entity;

import java.util.List;

public class FoodsHeadInfo {
    public int id;
    public String title;
    public String intro;
    public String name;
    public List<String> introPhotos;
}
