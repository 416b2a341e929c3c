/*
 * Shows a paged, read-only list of the current user's transaction records. getServerData asks the
 * server for the page at mPageIndex for the stored user's uuid. The response's page total and
 * records go back to the base list, and BusinessListAdapter draws each record as a row.
 */
package com.cn.altara.ui.vip;

import android.os.Bundle;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.altara.R;
import com.cn.altara.entity.BusinessItem;
import com.cn.altara.entity.BusinessListRes;
import com.cn.altara.utils.UriUtils;

/**
 * @Description 交易记录页面
 */
public class BusinessListActivity extends BaseListActivity<BusinessItem> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterText("交易记录");
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public BaseAdapter getAdapter() {
        return new BusinessListAdapter();
    }


    @Override
    protected void getServerData() {
        HttpManager.request(UriUtils.businessList(spManager.getUser().uuid, mPageIndex), new HttpResponseListener<BusinessListRes>() {
            @Override
            public void onSucceed(BusinessListRes response) {
                // The total page count is recorded before this page's records are appended.
                setTotalPages(response.pageTotal);
                addCurPageData(response.recordList);
            }
        });
    }

    /**
     * @Description 适配器
     */
    public class BusinessListAdapter extends BaseAdapter<BusinessItem> {
        public BusinessListAdapter() {
            super(R.layout.item_business_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, BusinessItem item) {
            ImageView ivIcon = holder.getView(R.id.iv_icon);
            imageLoader.displayImage(mContext, item.headPic, ivIcon);
            holder.setText(R.id.tv_name, item.subject);
            // Amount is in cents and is shown in yuan, with a plus sign only when it is positive:
            // 1500 gives "+15.0元", -1500 gives "-15.0元" (the minus comes from the number itself),
            // and 0 gives "0.0元".
            holder.setText(R.id.tv_price, (item.amount > 0 ? "+" : "") + (item.amount / 100d) + "元");
            holder.setText(R.id.tv_time, DateUtil.format2HMS(item.addTime));
            holder.setText(R.id.tv_status, item.consumeStatus);
        }
    }

}
