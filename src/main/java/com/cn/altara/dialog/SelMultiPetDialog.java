/*
 * Shows a three-column grid of pets in a dialog and lets the user tick several of them, then
 * returns the ticked ids and names as two comma-joined strings. The tap handler and the adapter's
 * convert share the selPets map: taps change it and the tapped cell's tick directly, and convert
 * redraws ticks from it when cells are rebound. A pet whose id is not positive is drawn as an add
 * tile, and tapping it ends the dialog with code 0 instead of toggling. show(String) must be used
 * to open the dialog so the previous selection is pruned to the caller's ids first.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.entity.PetItem;

import java.util.ArrayList;
import java.util.List;

public class SelMultiPetDialog extends Dialog {

    /**
     * The adapter is built on this same list reference, so the constructor and setPetDatas fill it
     * in place and then rely on the adapter being notified.
     */
    private List<PetItem> petItems = new ArrayList<>();
    /**
     * Maps pet id to pet name for the current selection; SparseArray keeps its keys in ascending
     * order, so the result lists ids by value, not by the order they were tapped.
     */
    private SparseArray<String> selPets = new SparseArray<>();
    private SelPetAdapter selPetAdapter;
    private TextView tvNext;
    /**
     * -1 means no limit; only the int constructor sets it, after the delegated constructor has
     * run, which is enough because it is read only when an item is tapped.
     */
    private int maxSelCount = -1;//一个房间最多  宠物数量

    public SelMultiPetDialog(BaseActivity context, List<PetItem> items, boolean addEmptyItem, OnCallBackListener<String[]> onCallBackListener) {
        super(context, R.style.dialog_common);

        setContentView(R.layout.dialog_sel_multi_pet);
        setCanceledOnTouchOutside(false);

        RecyclerView rvSelPet = findViewById(R.id.rv_sel_pet);
        rvSelPet.setLayoutManager(new GridLayoutManager(context, 3));

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvNext = findViewById(R.id.btv_submit);
        tvNext.setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View v) {
                // With nothing selected the dialog stays open and only a message is shown.
                if (selPets.size() == 0) {
                    ToastUtil.toast("还没有选择宠物哦~");
                } else {
                    StringBuilder petIds = new StringBuilder();
                    StringBuilder petNames = new StringBuilder();
                    for (int i = 0; i < selPets.size(); i++) {
                        petIds.append(selPets.keyAt(i)).append(",");
                        petNames.append(selPets.valueAt(i)).append(",");
                    }
                    // Each loop pass appends a trailing comma, so the last character is cut off:
                    // ids 3 and 7 named A and B give {"3,7", "A,B"} with code 1.
                    onCallBackListener.onCallBack(1, new String[]{petIds.substring(0, petIds.length() - 1), petNames.substring(0, petNames.length() - 1)});
                    dismiss();
                }
            }
        });

        selPetAdapter = new SelPetAdapter(petItems);

        // A null or empty list adds no pets, leaving only the add tile when addEmptyItem is true.
        if (items != null && items.size() > 0)
            petItems.addAll(items);
        if (addEmptyItem)
            petItems.add(new PetItem());
        selPetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PetItem petItem = petItems.get(position);
                // Only positive ids are selectable; any other item is the add entry.
                if (petItem.id > 0) {
                    if (selPets.indexOfKey(petItem.id) >= 0) {
                        selPets.remove(petItem.id);
                        // The tapped cell is updated in place rather than rebound; convert
                        // produces the same state later because it reads selPets.
                        view.findViewById(R.id.iv_sel).setSelected(false);
                    } else {
                        // Removal is checked first, so deselecting always works even at the limit;
                        // with maxSelCount 2 and two pets ticked, a third tap shows a message and
                        // adds nothing.
                        if (maxSelCount != -1 && selPets.size() >= maxSelCount) {
                            ToastUtil.toast("一个房间最多寄养" + maxSelCount + "只狗哦~");
                        } else {
                            selPets.put(petItem.id, petItem.name);
                            view.findViewById(R.id.iv_sel).setSelected(true);
                        }
                    }

                    // Keeps the confirm button enabled only while at least one pet is ticked.
                    tvNext.setEnabled(selPets.size() > 0);
                } else {

                    // Code 0 with null data tells the caller the add entry was chosen rather than
                    // a selection.
                    onCallBackListener.onCallBack(0, null);
                    dismiss();
                }
            }
        });
        rvSelPet.setAdapter(selPetAdapter);
    }


    /**
     * 酒店房间宠物选择狗狗
     *
     * @param items               宠物列表
     * @param maxSelCount         一个房间最多宠物数量
     */
    public SelMultiPetDialog(BaseActivity context, List<PetItem> items, int maxSelCount, OnCallBackListener<String[]> onCallBackListener) {
        this(context, items, true, onCallBackListener);
        this.maxSelCount = maxSelCount;
    }

    /**
     * 酒店房间宠物选择狗狗
     *
     * @param items               宠物列表
     */
    public SelMultiPetDialog(BaseActivity context, List<PetItem> items, OnCallBackListener<String[]> onCallBackListener) {
        this(context, items, true, onCallBackListener);
    }

    /**
     * Always appends the add tile, whatever addEmptyItem was, and items must be non-null; selPets
     * is left untouched, so ids no longer in the list stay selected until the next show call
     * prunes them.
     */
    public void setPetDatas(List<PetItem> items) {
        petItems.clear();
        petItems.addAll(items);
        petItems.add(new PetItem());
        selPetAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the new selection from ids present both in curSelPetIds and in the current selPets:
     * with {3,5,7} selected and "5,9" passed, only 5 remains. A null or empty string clears the
     * selection, and each comma-separated piece must parse as an int or NumberFormatException is
     * thrown.
     */
    public void show(String curSelPetIds) {
        SparseArray<String> newSelPets = new SparseArray<>();

        if(!TextUtils.isEmpty(curSelPetIds)){
            String[] petIds= curSelPetIds.split(",");
            for (String petId : petIds) {
                if (selPets.indexOfKey(Integer.parseInt(petId)) >= 0) {
                    newSelPets.put(Integer.parseInt(petId), selPets.get(Integer.parseInt(petId)));
                }
            }
        }

        selPets.clear();
        selPets = newSelPets;

        // Rebinds every cell so the ticks match the pruned selection before the dialog appears.
        selPetAdapter.notifyDataSetChanged();

        super.show();
    }

    private class SelPetAdapter extends BaseAdapter<PetItem> {

        SelPetAdapter(List<PetItem> petItems) {
            super(R.layout.item_sel_pet_pop, petItems);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, PetItem item) {
            ImageView ivHead = viewHolder.getView(R.id.iv_head);
            TextView tvName = viewHolder.getView(R.id.tv_name);
            ImageView ivSel = viewHolder.getView(R.id.iv_sel);

            // Non-positive ids get the add icon with no tick and no name; positive ids show a tick
            // whose state comes from selPets.
            if (item.id > 0) {
                ivSel.setVisibility(View.VISIBLE);

                if (selPets.indexOfKey(item.id) >= 0) {
                    ivSel.setSelected(true);
                } else {
                    ivSel.setSelected(false);
                }
                imageLoader.displayImage(mContext, item.headPic, ivHead);
                tvName.setText(item.name);
            } else {
                ivSel.setVisibility(View.GONE);
                ivHead.setImageResource(R.drawable.icon_add_pet);
                tvName.setText(null);
            }
        }
    }

}
