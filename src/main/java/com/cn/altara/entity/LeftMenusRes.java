/*
 * Extends BaseRes with an update time sign and menu entries, each with type, name, content, id and
 * two pictures.
 */
package com.cn.altara.entity;

import java.util.List;

public class LeftMenusRes extends BaseRes {

    public long updateTimeSign;
    public List<LeftMenu> menuLeftList;

    /**
     * Non-static inner class, so creating one needs an enclosing LeftMenusRes instance.
     */
    public class LeftMenu{
        /**
         * 模块类型：
         * 1:游泳
         * 2:订餐
         * 3:洗浴
         * 4:犬栖
         * 5:购物
         * 6:寄养
         */
        public int type;
        public String name;
        public String content;
        public String headPic; //动态的了，每次，检查得到最新的
        public String headPicTouch;
        public String id;
    }


}
