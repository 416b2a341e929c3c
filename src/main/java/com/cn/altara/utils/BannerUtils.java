/*
 * Turns a list of content items into the list of their headPic strings, for use as banner image
 * addresses.
 */
package com.cn.altara.utils;

import com.cn.altara.entity.CommonContentItem;

import java.util.ArrayList;
import java.util.List;

public class BannerUtils {
    public static List<String> getImageUrls(List<CommonContentItem> bannerList) {
        List<String> images = new ArrayList<>();
        if (bannerList != null) {
            for (CommonContentItem item : bannerList) {
                images.add(item.headPic);
            }
        }
        return images;
    }
}
