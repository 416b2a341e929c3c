/*
 * Extends BaseRes with a food item and a pet list; the cur fields hold the current pet ids, names,
 * remark and count.
 */
package com.cn.altara.entity;

import java.util.List;

public class BuyFoodsInfoRes extends BaseRes {
    public FoodsItem foodFood;
    public List<PetItem> petList;

    public String curPetIds;
    public String curPetNames;
    public String curRemark;
    public int curCount;
    public String fosterOrderCode;
    public String dealUrl;

}
