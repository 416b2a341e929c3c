/*
 * Extends BaseRes with a card type to buy and the chosen pet's id and name.
 */
package com.cn.altara.entity;

public class BuyCardInfoRes extends BaseRes {
    public CardTypeItem card;
    public int petId;
    public String petName;
    public String dealName;
    public String dealUrl;
}
