/*
 * Optional extra service with id, name, intro and price; inherits BaseRes.
 */
package com.cn.altara.entity;

public class FosterServicesItem extends BaseRes{
    public String id;
    public String name;
	public String intro;
    public float price;
}
