/*
 * Lowest address level: an area's id, code and name, with no children.
 */
package com.cn.altara.entity;

public class AddressAreaModel {
    public int id;
    public String code;
    public String name;
}
