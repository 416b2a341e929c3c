/*
 * Loads the user's pets that have live entries and builds one tappable row per entry inside a
 * LinearLayout. onPostCreate fetches the list and hands it to fillData. Tapping a row requests the
 * stream detail for that row's order id, then opens LiveDetailActivity with the order id and url
 * from the response.
 */
package com.cn.altara.ui.pet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.altara.R;
import com.cn.altara.entity.LiveDetailRes;
import com.cn.altara.entity.LiveListRes;
import com.cn.altara.utils.UriUtils;

import java.util.List;

public class PetsLiveActivity extends BaseActivity {
    private LinearLayout llPets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pets_live);
        llPets =  findViewById(R.id.ll_pets);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadingDialog.show();
        // Requested once, after onCreate has found the row container.
        HttpManager.request(UriUtils.liveList(spManager.getUser().uuid), new HttpResponseListener<LiveListRes>() {
            @Override
            public void onSucceed(LiveListRes response) {
                fillData(response.petList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillData(List<LiveListRes.PetLiveItem> recordList) {
        // Old rows are removed first so filling the list again does not duplicate them.
        llPets.removeAllViews();
        // A null or empty list shows the tv_null placeholder and adds no rows.
        if (recordList == null || recordList.size() <= 0) {
            findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
        } else {
            // The item is final so each row's click listener keeps its own entry.
            for (final LiveListRes.PetLiveItem liveItem : recordList) {
                View itemView = View.inflate(this, R.layout.item_pet_live_list, null);
                ImageView ivHead = itemView.findViewById(R.id.iv_head);
                ImageView ivSex = itemView.findViewById(R.id.iv_sex);
                TextView tvName = itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap sends a fresh detail request for that row's order id.
                        getLiveDetail(liveItem.orderId);
                    }
                });

                imageLoader.displayImage(this, liveItem.headPic, ivHead, R.drawable.icon_default_head_pet);
                tvName.setText(liveItem.petName);

                llPets.addView(itemView);
            }
        }
    }

    /**
     * 获取直播流地址
     */
    private void getLiveDetail(String orderId) {
        loadingDialog.show();
        // Needs the logged-in user's uuid together with the order id.
        HttpManager.request(UriUtils.liveDetail(spManager.getUser().uuid, orderId), new HttpResponseListener<LiveDetailRes>() {
            @Override
            public void onSucceed(LiveDetailRes response) {
                Bundle bundle = new Bundle();
                // LiveDetailActivity receives the order id under "key_id" and the stream url under
                // "key_data".
                bundle.putString("key_id", response.orderId);
                bundle.putString("key_data", response.url);
                pageJumpHelper.goToOthers(LiveDetailActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of getLiveDetail.
                loadingDialog.dismiss();
            }
        });
    }

}
