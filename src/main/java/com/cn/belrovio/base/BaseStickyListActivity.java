/*
 * Declares an empty generic abstract activity base extending BaseActivity.
 */
package com.cn.belrovio.base;

public abstract class BaseStickyListActivity<T> extends BaseActivity {

}
