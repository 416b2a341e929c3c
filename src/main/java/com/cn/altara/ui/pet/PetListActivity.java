/*
 * Lists the logged-in user's pets and opens the add and detail screens from that list.
 * BaseListActivity drives loading through getServerData and draws rows through PetListAdapter.
 * Both the add screen and PetInfoActivity are started with request code 1101, and a RESULT_OK from
 * either one calls onRefresh to reload the list.
 */
package com.cn.altara.ui.pet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.altara.R;
import com.cn.altara.entity.MyPetListRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.utils.UriUtils;

/**
 * 我的宠物
 */
public class PetListActivity extends BaseListActivity<PetItem> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterText("我的宠物");
        setRightText(Color.parseColor("#ff7252"), "添加宠物", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares request code 1101 with the detail screen, so one branch in
                // onActivityResult handles both.
                pageJumpHelper.goToOthersForResult(AddPetActivity.class, null, 1101);
            }
        });
    }

    @Override
    protected BaseAdapter<PetItem> getAdapter() {
        return new PetListAdapter();
    }

    @Override
    protected void getServerData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.myPetList(spManager.getUser().uuid, mPageIndex), new HttpResponseListener<MyPetListRes>() {
            @Override
            public void onSucceed(MyPetListRes response) {
                // Reports a single page to the base list, and the whole petList of this response
                // is added as that page's data.
                setTotalPages(1);
                addCurPageData(response.petList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, PetItem petItem, int position) {
        Bundle bundle = new Bundle();
        // PetInfoActivity reads this id back from "key_id".
        bundle.putInt("key_id", petItem.id);
        pageJumpHelper.goToOthersForResult(PetInfoActivity.class, bundle, 1101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list, which the add and detail screens send after a
        // successful change.
        if (resultCode == RESULT_OK) {
            if(requestCode == 1101){
                onRefresh();
            }
        }
    }

    class PetListAdapter extends BaseAdapter<PetItem> {
        public PetListAdapter() {
            super(R.layout.item_pet_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, PetItem item) {
            ImageView ivHead = helper.getView(R.id.civ_head);
            imageLoader.displayImage(mContext, item.headPic, ivHead, R.drawable.icon_default_head_pet);
            ImageView ivSex = helper.getView(R.id.iv_sex);
            // Sex 1 and 2 get their own icons; any other value clears the image so a recycled row
            // shows no leftover icon.
            if (item.sex == 1) {
                ivSex.setImageResource(R.drawable.icon_pet_sex_1);
            } else if(item.sex == 2){
                ivSex.setImageResource(R.drawable.icon_pet_sex_2);
            } else{
                ivSex.setImageResource(0);
            }
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_age, item.age);
            helper.setText(R.id.tv_kind, item.bloodLine);
        }
    }
}
