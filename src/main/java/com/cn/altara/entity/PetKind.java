/*
 * Serializable breed entry with id, name, icon and head letter.
 */
package com.cn.altara.entity;

import java.io.Serializable;

public class PetKind implements Serializable {
    public String id;
    public String name;
    public String icon;
    public String headLetter;
}
