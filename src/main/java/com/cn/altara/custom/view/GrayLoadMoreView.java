package com.cn.altara.custom.view;

import com.cn.altara.R;

/**
 * The list footer on a grey page.
 */
public class GrayLoadMoreView extends CommonLoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.layout_load_more_gray;
    }
}
