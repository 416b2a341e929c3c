/*
 * A single-method callback that takes an int banner position.
 */
package com.cn.belrovio.view.banner;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
