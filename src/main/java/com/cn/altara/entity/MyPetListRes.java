/*
 * Extends BaseRes with a list of pet records.
 */
package com.cn.altara.entity;

import java.util.List;

public class MyPetListRes extends BaseRes {
    public List<PetItem> petList;
}
