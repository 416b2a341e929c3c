/*
 * Extends BaseRes with the list of training content options.
 */
package com.cn.altara.entity;

import java.util.List;

public class TrainContentRes extends BaseRes {
    public List<TrainContentItem> trainContentList;
}
