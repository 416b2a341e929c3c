package com.cn.altara.entity;

import java.io.Serializable;

/**
 * Serializable price breakdown for a swim order: original and final base, service and total
 * prices, plus order, card, picture and appointment details. Each original field pairs with price,
 * servicePrice and sum, and nothing here computes sum from its parts.
 */
public class CalculateSwimPriceRes extends BaseRes implements Serializable {
    public String orderCode;
    public float originalPrice;
    public float originalServicePrice;
    public float originalSum;
    public float price;
    public float servicePrice;
    public float sum;
    public int levelResult;
    public String orderName;
    public int type;
    public String card;
    public String headPic;
    public long appointment;
    public String vipPayNotice;

    public String petIds;
    public String petName;
}
