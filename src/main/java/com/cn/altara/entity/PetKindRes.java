/*
 * Extends BaseRes with breeds grouped by head letter, plus the plain letter list.
 */
package com.cn.altara.entity;

import java.util.List;

public class PetKindRes extends BaseRes {
    public List<PetKindsItem> headLetterList;
    public List<String> headLetter; //首字母

    public class PetKindsItem{
        public String headLetter;
        public List<PetKind> petList;
    }
}
