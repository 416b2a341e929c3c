/*
 * Shows the user's cards using BaseListActivity, which calls getAdapter for the row adapter and
 * getServerData to load data. onPostCreate sets up the title bar and the list's look.
 * getServerData fetches the card list for the stored user's uuid and hands it to the base class.
 * CardListAdapter draws each card with a background and a status text chosen by its activation
 * value.
 */
package com.cn.altara.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.entity.MyCardItem;
import com.cn.altara.entity.MyCardListRes;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.utils.UriUtils;

public class MyCardListActivity extends BaseListActivity<MyCardItem> {


    @Override
    protected BaseAdapter<MyCardItem> getAdapter() {
        return new CardListAdapter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setCenterText("我的卡包");
        // The right-hand text opens the card introduction page from UriUtils in WebViewActivity.
        setRightText(UIUtils.getColor(this, R.color.color_46), "说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getThisActivity(), UriUtils.cardIntroUrl());
            }
        });
        mSwipeRefreshLayout.setBackgroundColor(UIUtils.getColor(R.color.white));
        // Pull-to-refresh is turned off, so data loads only when the base class calls
        // getServerData.
        mSwipeRefreshLayout.setEnabled(false);
        // The 16dp top padding with setClipToPadding(false) leaves a gap above the first card and
        // still lets cards scroll through the padded area.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(0, DensityUtil.dip2px(16), 0, 0);
    }

    @Override
    protected void getServerData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.cardList(spManager.getUser().uuid), new HttpResponseListener<MyCardListRes>() {
            @Override
            public void onSucceed(MyCardListRes result) {
                // A pageTotal of zero or less is raised to 1 before any cards are added, so a
                // response with cards has at least one page.
                setTotalPages(result.pageTotal > 0 ? result.pageTotal : 1);
                if (result.cardList!=null&&result.cardList.size()>0) {
                    addCurPageData(result.cardList);
                } else {
                    // With a null or empty card list no page data is added, and the raw pageTotal,
                    // possibly 0, replaces that floor of 1.
                    setTotalPages(result.pageTotal);
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Inflates item_card_list for each card and fills its texts from the item's fields.
     */
    private class CardListAdapter extends BaseAdapter<MyCardItem> {

        public CardListAdapter() {
            super(R.layout.item_card_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyCardItem item) {
            ImageView ivBg = helper.getView(R.id.iv_bg);
            // Only activation 0 counts as inactive; any other value gets the active background and
            // status text.
            if (item.activation == 0) {
                imageLoader.displayImage(mContext, R.drawable.bg_my_card_item_0
                        , ivBg);
                helper.setText(R.id.tv_status, "卡片状态: 未激活");
            } else {
                imageLoader.displayImage(mContext, R.drawable.bg_my_card_item
                        , ivBg);
                helper.setText(R.id.tv_status, "卡片状态: 已激活");
            }
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_pet_name, item.petName);
            helper.setText(R.id.tv_pet_kind, item.petKind);
            helper.setText(R.id.tv_intro, item.title);

        }
    }
}
