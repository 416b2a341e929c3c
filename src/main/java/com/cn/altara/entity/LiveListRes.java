/*
 * Extends BaseRes with inner PetLiveItem entries, each an order id, picture and pet name.
 */
package com.cn.altara.entity;

import java.util.List;

public class LiveListRes extends BaseRes {
    public List<PetLiveItem> petList;

    public class PetLiveItem {
        public String orderId;
        public String headPic;
        public String petName;

    }
}
