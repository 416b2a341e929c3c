/*
 * Shows a paged list of food items for the current user under a header with a photo banner, name,
 * title and intro, filled from the first response that carries a food menu. An item's button opens
 * BuyFoodsActivity with the item id and the order code, but only when the user is logged in and
 * the item is available. If the server notice is non-empty, the notice is shown instead of opening
 * that screen. A logged-out tap goes to login, and a successful login reloads the list. When this
 * screen was opened with an order code, a successful purchase closes it with RESULT_OK.
 */
package com.cn.altara.ui.foster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.IndicatorPointView;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.entity.FoodsHeadInfo;
import com.cn.altara.entity.FoodsHomeRes;
import com.cn.altara.entity.FoodsItem;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;

public class FoodsHomeActivity extends BaseListActivity<FoodsItem>
{
    private String orderCode;
    private ImageBanner banner;
    private IndicatorPointView indicatorPointView;
    private TextView tvHeadName;
    private TextView tvHeadTitle;
    private TextView tvHeadIntro;

    private FoodsHeadInfo foodsHeadInfo;
    private String notice;

    @Override protected void initIntentData(Bundle bundle)
    {
        // An empty order code means a finished purchase leaves this list open.
        orderCode = bundle.getString("key_data", "");
    }

    @Override protected View initHeaderView()
    {
        View headView = View.inflate(this, R.layout.head_foods_home, null);
        banner = (ImageBanner) headView.findViewById(R.id.banner);
        banner.setBannerStyle(0);
        indicatorPointView = (IndicatorPointView) headView.findViewById(R.id.ipv);

        tvHeadName = (TextView) headView.findViewById(R.id.tv_head_name);
        tvHeadTitle = (TextView) headView.findViewById(R.id.tv_head_title);
        tvHeadIntro = (TextView) headView.findViewById(R.id.tv_head_intro);
        return headView;
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Pull-to-refresh is off; the login result below calls onRefresh directly.
        mSwipeRefreshLayout.setEnabled(false);
        setCenterText("酒店寄养加餐");
    }

    @Override protected void getServerData()
    {
        loadingDialog.show();
        // mPageIndex selects the page, so each call loads the next page for the same user.
        HttpManager.request(UriUtils.foodsHome(spManager.getUser().uuid, mPageIndex), new HttpResponseListener<FoodsHomeRes>()
        {
            @Override public void onSucceed(FoodsHomeRes response)
            {
                // The header is filled once, from the first response with a menu; later pages
                // leave it as it is.
                if (foodsHeadInfo == null && response.foodMenu != null)
                {
                    foodsHeadInfo = response.foodMenu;
                    banner.setImages(response.foodMenu.introPhotos).start();
                    // The indicator gets one point per intro photo and follows the banner's pager.
                    indicatorPointView.setViewPager(response.foodMenu.introPhotos.size(), banner.getViewPager());
                    tvHeadName.setText(response.foodMenu.name);
                    tvHeadTitle.setText(response.foodMenu.title);
                    // The two wide spaces indent the intro's first line.
                    tvHeadIntro.setText("　　" + response.foodMenu.intro);
                }

                // Overwritten on every page, so the latest page's notice decides whether buying is
                // blocked.
                notice = response.notice;
                // The page total and this page's items go to the list base, which handles paging.
                setTotalPages(response.pageTotal);
                addCurPageData(response.foodList);
            }

            @Override public void onFinish()
            {
                loadingDialog.dismiss();
            }

        });
    }

    @Override protected BaseAdapter<FoodsItem> getAdapter()
    {
        return new FoodsAdapter();
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
    {
        switch (view.getId())
        {
            case R.id.tv_next:
                if (spManager.isLogin())
                {
                    FoodsItem item = (FoodsItem) adapter.getItem(position);
                    // Status 1 is the state the adapter shows as bookable, with the button
                    // enabled; any other status does nothing here.
                    if (item != null && item.status == 1)
                    {
                        if (!TextUtils.isEmpty(notice))
                        {
                            new CommonMsgDialog(this, notice, "知道了").show();
                        }
                        else
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_id", item.id);
                            bundle.putString("key_data", orderCode);
                            // Request code 1002 marks a return from a purchase in
                            // onActivityResult.
                            pageJumpHelper.goToOthersForResult(BuyFoodsActivity.class, bundle, 1002);
                        }
                    }
                }
                else
                {
                    // Request code 1102 marks a return from login in onActivityResult.
                    pageJumpHelper.goToOthersForResult(LoginActivity.class, null, 1102);
                }
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // The screen closes only when it was opened for an order; otherwise it stays on the
            // list.
            if (requestCode == 1002 && !TextUtils.isEmpty(orderCode))
            {
                setResult(RESULT_OK);
                finish();
            }
            else if (requestCode == 1102 && spManager.isLogin())
            {
                // Reloads from page 1, now with the user's notice.
                onRefresh();
            }
        }
    }

    /**
     * Binds one food row: picture, meal time, name, intro and price, with a button whose look and
     * state follow item.status.
     */
    private class FoodsAdapter extends BaseAdapter<FoodsItem>
    {
        private FoodsAdapter()
        {
            super(R.layout.item_foods_home);
        }

        @Override protected void convert(BaseViewHolder helper, FoodsItem item)
        {
            ImageView ivBg = helper.getView(R.id.iv_bg);
            imageLoader.displayImage(mContext, item.headPic, ivBg);
            helper.setText(R.id.tv_title, item.foodTime);
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_intro, item.intro);

            TextView tvPrice = helper.getView(R.id.tv_price);
            tvPrice.setText("￥" + MathUtil.formatPrice(item.price));
            // Registers the button so its taps reach onItemChildClick with the row position.
            helper.addOnClickListener(R.id.tv_next);
            TextView tvNext = helper.getView(R.id.tv_next);
            // Status 1 gives a red price, an enabled button and booking text. Any other status
            // gives a grey price, a disabled button and sold-out text, so the click handler never
            // sees those rows.
            if (item.status == 1)
            {
                helper.setBackgroundColor(R.id.tv_title, Color.parseColor("#a0ff7252"));
                tvPrice.setTextColor(UIUtils.getColor(R.color.red));
                tvNext.setEnabled(true);
                tvNext.setText("立即预订");
            }
            else
            {
                helper.setBackgroundColor(R.id.tv_title, Color.parseColor("#a0d3d3d3"));
                tvPrice.setTextColor(UIUtils.getColor(R.color.color_94));
                tvNext.setEnabled(false);
                tvNext.setText("已售罄");
            }
        }
    }
}
