/*
 * Extends BaseRes with the list of owned card items.
 */
package com.cn.altara.entity;

import java.util.List;

public class MyCardListRes extends BaseRes {
    public List<MyCardItem> cardList;
}
