package com.cn.belrovio.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.loader.ImageLoader;

import java.util.List;

/**
 * Base of the app's RecyclerView adapters, with the shared image loader at hand.
 */
public abstract class BaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public BaseAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * For subclasses that build their rows in getItemView.
     */
    public BaseAdapter(List<T> data) {
        super(data);
    }
}
