/*
 * Gives every pager adapter subclass the shared ImageLoader instance, fetched when constructed.
 */
package com.cn.belrovio.adapter.pager;

import com.cn.belrovio.loader.ImageLoader;

public abstract class BasePagerAdapter extends RecyclingPagerAdapter {
    protected ImageLoader imageLoader;

    public BasePagerAdapter() {
        imageLoader = ImageLoader.getInstance();
    }
}
