/*
 * Shows the drawer's server-provided menu items, each with a name and an icon. The item whose type
 * equals curItemType gets a dark background and its highlighted icon; all others are transparent
 * and use the normal icon.
 */
package com.cn.altara.ui.main;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.altara.R;
import com.cn.altara.entity.LeftMenusRes;

import java.util.List;

public class MainLeftMenusAdapter extends BaseAdapter<LeftMenusRes.LeftMenu>
{
    /**
     * Holds a menu type, not a list position, although the setter's parameter is named
     * curPosition.
     */
    private int curItemType = 0;

    public MainLeftMenusAdapter(List<LeftMenusRes.LeftMenu> leftMenuList)
    {
        super(R.layout.item_main_left_menus, leftMenuList);
    }

    public int getCurItemType()
    {
        return curItemType;
    }

    public void setCurItemType(int curPosition)
    {
        // Redraws the list only when the type actually changes, so repeated calls with the same
        // value cost nothing.
        if (curItemType != curPosition)
        {
            curItemType = curPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, LeftMenusRes.LeftMenu item)
    {
        // Matching is by item.type, so if several items share that type, all of them are
        // highlighted.
        if (curItemType == item.type)
        {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#e52d2d2d"));
            imageLoader.displayImage(mContext, item.headPicTouch, (ImageView) viewHolder.getView(R.id.iv_icon_menu));

        }
        else
        {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00000000"));
            imageLoader.displayImage(mContext, item.headPic, (ImageView) viewHolder.getView(R.id.iv_icon_menu));
        }
        viewHolder.setText(R.id.tv_name_menu, item.name);
    }
}
