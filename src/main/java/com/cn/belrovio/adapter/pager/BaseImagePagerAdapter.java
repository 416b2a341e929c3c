package com.cn.belrovio.adapter.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per image URL, each an ImageView filled by the image loader.
 */
public class BaseImagePagerAdapter extends BasePagerAdapter {
    private final Context context;
    private final List<String> imageUrls;

    public BaseImagePagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ImageView imageView = convertView != null ? (ImageView) convertView : imageLoader.createImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(context, imageUrls.get(position), imageView);
        return imageView;
    }
}
