/*
 * Extends BaseRes with a card, its sub-type items, phone and deal name and link.
 */
package com.cn.altara.entity;

import java.util.List;

public class CardDetailRes extends BaseRes {
    public CardDetail card;
    public List<CardTypeItem> subList;
    public String telphone;

    public String dealName;
    public String dealUrl;
}
