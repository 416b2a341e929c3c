/*
 * Extends BaseRes with a list of houses and their status codes.
 */
package com.cn.altara.entity;

import java.util.List;

public class FosteHouseStatusRes extends BaseRes {
        public List<House> houseList;
}
