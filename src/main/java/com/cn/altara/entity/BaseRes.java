/*
 * Base for result classes; success holds only when result is exactly "1", so a null result fails
 * without throwing.
 */
package com.cn.altara.entity;

public class BaseRes {
    public String result;
    public String message;
    public int valid = 1;
    public int pageTotal;

    public boolean isSuccesss() {
        return "1".equals(result);
    }
}
