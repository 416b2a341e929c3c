/*
 * Generic address node nesting child cities and areas of its own type; toString yields only the
 * name, so null name gives null.
 */
package com.cn.altara.entity;

import java.util.List;

public class AddressModel {
    public int id;
    public String code;
    public String name;
    public List<AddressModel> cityList;
    public List<AddressModel> areaList;

    @Override
    public String toString() {
        return name;
    }
}
