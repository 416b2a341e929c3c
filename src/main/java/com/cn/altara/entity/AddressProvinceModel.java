/*
 * Top address level: a province with its code, name and city list.
 */
package com.cn.altara.entity;

import java.util.List;

public class AddressProvinceModel {
    public int id;
    public String code;
    public String name;
    public List<AddressCityModel> cityList;
}
