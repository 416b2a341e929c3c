/*
 * Contract for image loading: create a view, and show an image from an untyped path, optionally
 * with a default image resource id or a corner radius.
 */
package com.cn.belrovio.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 描述： 加载图片接口
 */
public interface ImageLoaderInterface<T extends View> {
    T createImageView(Context context);

    void displayImage(Context context, Object path, T widget);

    void displayImage(Context context, Object path, ImageView imageView, int defaultImageId);

    void displayImageRound(Context context, Object path, ImageView imageView, int radius);
}
