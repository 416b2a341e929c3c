/*
 * Wraps the root list of nested AddressModel nodes in one object.
 */
package com.cn.altara.entity;

import java.util.List;

public class AddressThreeLevelModel {
    public List<AddressModel> addressList;
}
