package com.cn.altara.entity;

import java.io.Serializable;

/**
 * Serializable ticket purchase state: showing id, name, pictures, time text, prices, notice and
 * remaining count.
 */
public class BuyMovieTicketRes extends BaseRes implements Serializable {
    public int moviePlayId;
    public String name;
    public String headPic;
    public String headPic_s;
    public String time;
    public float originalPrice;
    public float price;
    public String notice;
    public int leftCount;

    /**
     * Selected quantity, kept apart from leftCount, which this class does not cap.
     */
    public int curSelCount;
}
