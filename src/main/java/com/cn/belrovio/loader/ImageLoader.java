/*
 * Gives callers one shared loader instance, built lazily as a GlideImageLoader on first request.
 */
package com.cn.belrovio.loader;

import android.widget.ImageView;

/**
 * 描述：图片加载接口
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    private static GlideImageLoader glideImageLoader = null;

    public static ImageLoader getInstance() {
        return getGlideLoader();
    }

    /**
     * Double-checked creation: the lock is only taken while the instance is still unset, and the
     * inner check stops two threads from each building one.
     */
    private static ImageLoader getGlideLoader() {
        if (glideImageLoader == null) {
            synchronized (ImageLoader.class) {
                if (glideImageLoader == null)
                    glideImageLoader = new GlideImageLoader();
            }
        }
        return glideImageLoader;
    }
}
