/*
 * Extends BaseRes with a single pet record.
 */
package com.cn.altara.entity;

public class PetInfoRes extends BaseRes {
    //是users-user属性
    public PetItem userPet;
}
