package com.cn.altara.dialog;

import android.app.Dialog;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.altara.R;
import com.cn.altara.entity.PetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a three-column grid of pets and returns the single pet the user taps. The grid always ends
 * with an extra PetItem drawn as an add tile, both after construction and after setPetDatas. Every
 * tap, including on that tile, reports code 1 with the tapped item and closes the dialog, so the
 * caller must tell the add tile apart by its id.
 */
public class SelPetDialog extends Dialog {

    private List<PetItem> petItems = new ArrayList<>();
    private SelPetAdapter selPetAdapter;

    public SelPetDialog(BaseActivity context, List<PetItem> items, OnCallBackListener<PetItem> onCallBackListener) {
        super(context, R.style.dialog_common);

        setContentView(R.layout.dialog_sel_pet);
        setCanceledOnTouchOutside(false);

        RecyclerView rvSelPet = findViewById(R.id.rv_sel_pet);
        rvSelPet.setLayoutManager(new GridLayoutManager(context, 3));

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        selPetAdapter = new SelPetAdapter(petItems);

        if (items != null && items.size() > 0)
            petItems.addAll(items);
        // Appended whether or not items were given, so a null or empty list still shows the add
        // tile.
        petItems.add(new PetItem());
        selPetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // No filtering here: a positive id means a real pet, anything else is the add tile
                // drawn by convert.
                onCallBackListener.onCallBack(1, petItems.get(position));
                dismiss();
            }
        });
        rvSelPet.setAdapter(selPetAdapter);
    }

    /**
     * items must be non-null; the list is rebuilt in place and the add tile is appended again so
     * it stays last.
     */
    public void setPetDatas(List<PetItem> items) {
        petItems.clear();
        petItems.addAll(items);
        petItems.add(new PetItem());
        selPetAdapter.notifyDataSetChanged();
    }

    private class SelPetAdapter extends BaseAdapter<PetItem> {

        SelPetAdapter(List<PetItem> petItems) {
            super(R.layout.item_sel_pet_pop, petItems);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Nullable
        @Override
        public PetItem getItem(@IntRange(from = 0) int position) {
            return super.getItem(position);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, PetItem item) {
            ImageView ivHead = viewHolder.getView(R.id.iv_head);
            TextView tvName = viewHolder.getView(R.id.tv_name);

            // Items with a non-positive id get the add icon and an empty name, matching the tile
            // appended at the end of the list.
            if (item.id > 0) {

                imageLoader.displayImage(mContext, item.headPic, ivHead);
                tvName.setText(item.name);
            } else {
                ivHead.setImageResource(R.drawable.icon_add_pet);
                tvName.setText(null);
            }
        }
    }

}
