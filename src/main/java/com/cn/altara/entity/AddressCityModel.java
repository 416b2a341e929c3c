/*
 * City level of the address tree, owning its list of area entries.
 */
package com.cn.altara.entity;

import java.util.List;

public class AddressCityModel {
    public int id;
    public String code;
    public String name;
    public List<AddressAreaModel> areaList;
}
