/*
 * Builds an activities screen with a banner carousel on top and a vertical list of grouped
 * activity packages below, both filled from one HTTP response. onViewCreated sets up the pager and
 * its page transformer, then calls getActivitiesData. Its success callback passes the banner list
 * to setBannerInfo and the grouped home list to setActivitiesInfo. Tapping a banner jumps through
 * PageJumpUtils using the item's type and content. Tapping a package card opens
 * ActPackageDetailActivity with the card's packageId under "key_id".
 */
package com.cn.altara.ui.party;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.belrovio.adapter.pager.BasePagerAdapter;
import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.view.banner.transformer.RotateTransformer;
import com.cn.belrovio.view.banner.transformer.ScaleTransformer;
import com.cn.altara.R;
import com.cn.altara.entity.ActHomeDataRes;
import com.cn.altara.entity.CommonContentItem;
import com.cn.altara.entity.HomeItemContent;
import com.cn.altara.entity.HomeItemInfo;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends BaseFragment {

    /**
     * Holds one inflated section view per non-empty home group; it is cleared and refilled on
     * every load.
     */
    private LinearLayout linearLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("活动室");
        linearLayout = (LinearLayout) view.findViewById(R.id.ll);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Negative margin lets neighbouring banner pages show at the sides
        viewPager.setPageMargin(-DensityUtil.dip2px(52));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing true asks ViewPager to draw pages in reverse order while the transformer is
            // applied.
            viewPager.setPageTransformer(true, new RotateTransformer());
        } else {
            viewPager.setPageTransformer(true, new ScaleTransformer());
        }

        // Forward touches on the surrounding area to the pager so the side pages can be swiped
        View rlViewpager = view.findViewById(R.id.rl_viewpager);
        rlViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the pager's result means the surrounding layout consumes an event
                // exactly when the pager does.
                return viewPager.dispatchTouchEvent(event);
            }
        });

        getActivitiesData();
    }

    /**
     * The loading dialog is shown before the request and dismissed in onFinish rather than
     * onSucceed, so closing it does not depend on a successful response.
     */
    protected void getActivitiesData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.activityHomeData(), new HttpResponseListener<ActHomeDataRes>() {
            @Override
            public void onSucceed(ActHomeDataRes result) {
                setBannerInfo(result.bannerList);
                setActivitiesInfo(result.homeList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void setBannerInfo(List<CommonContentItem> bannerList) {
        if (bannerList != null) {
            // Setting the offscreen limit to the banner count keeps every page attached, so the
            // side pages revealed by the negative margin are already built and transformed. For
            // example, 5 banners keep all 5 alive. An empty list asks for 0, which ViewPager
            // raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(bannerList.size());
            viewPager.setAdapter(new BannerAdapter(baseActivity, bannerList));
            // Posting defers the jump until after the new adapter has been laid out, so the
            // carousel opens on the second banner with the first peeking at the left. With a
            // single banner, ViewPager clamps index 1 down to 0.
            viewPager.post(new Runnable() {

                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    private void setActivitiesInfo(List<HomeItemInfo> homeItemInfos) {
        // Clearing comes before the null check, so a load with no home list still removes the
        // sections from an earlier load instead of leaving them on screen.
        linearLayout.removeAllViews();
        if(homeItemInfos == null){
            return;
        }

        for (HomeItemInfo itemInfo : homeItemInfos) {
            // Groups whose content list is null or empty are skipped entirely, so no section title
            // appears without cards under it.
            if (itemInfo.contentList == null || itemInfo.contentList.size() <= 0) {
                continue;
            }
            View itemView = View.inflate(baseActivity, R.layout.item_activities, null);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            LinearLayout llItems = (LinearLayout) itemView.findViewById(R.id.ll_content);
            tvTitle.setText(itemInfo.name);
            llItems.removeAllViews();

            for (final HomeItemContent itemContent : itemInfo.contentList) {
                View itemContentView = View.inflate(baseActivity, R.layout.item_activities_content, null);
                ImageView ivBg = (ImageView) itemContentView.findViewById(R.id.iv_bg);
                TextView tvContentTitle = (TextView) itemContentView.findViewById(R.id.tv_title);
                TextView tvContentName = (TextView) itemContentView.findViewById(R.id.tv_name);
                TextView tvPrice = (TextView) itemContentView.findViewById(R.id.tv_price);
                // Cards are added in contentList order and filled in after they are attached.
                llItems.addView(itemContentView);

                itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // itemContent is final, so each card's listener captures its own package
                        // rather than the last one in the loop.
                        bundle.putInt("key_id", itemContent.packageId);
                        pageJumpHelper.goToOthers(ActPackageDetailActivity.class, bundle);

                    }
                });

                imageLoader.displayImage(baseActivity, itemContent.headPic, ivBg);
                tvContentTitle.setText(itemContent.name);
                tvContentName.setText(itemContent.title);
                // The price is prefixed with the yuan sign after MathUtil.formatPrice formats it.
                tvPrice.setText("￥" + MathUtil.formatPrice(itemContent.price));
            }

            linearLayout.addView(itemView);
        }

    }


    /**
     * Produces one page per banner item, inflating a fresh view on every call and ignoring
     * convertView, with each page sized to 264 by 202 dp.
     */
    class BannerAdapter extends BasePagerAdapter {

        private List<CommonContentItem> contentItems = new ArrayList<>();
        private Context context;
        private RelativeLayout.LayoutParams imageParams;
        private ViewGroup.LayoutParams itemParams;

        public BannerAdapter(Context context, List<CommonContentItem> contentItems) {
            this.context = context;
            this.contentItems = contentItems;
            // The item layout params are built once in the constructor and shared by every page
            // this adapter creates.
            itemParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(264), DensityUtil.dip2px(202));
        }

        @Override
        public int getCount() {
            return contentItems.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            View itemView = View.inflate(context, R.layout.item_acts_banner, null);
            itemView.setLayoutParams(itemParams);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_bg);
            // The image params are fetched from each newly inflated view and resized to the same
            // 264 by 202 dp as the page. The field only keeps the params of the most recent page.
            imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = DensityUtil.dip2px(264);
            imageParams.height = DensityUtil.dip2px(202);
            imageView.setLayoutParams(imageParams);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The final position is captured per page, so each banner jumps using its own
                    // item's type and content.
                    PageJumpUtils.directJump(baseActivity, contentItems.get(position).type,
                            contentItems.get(position).content);
                }
            });
            // The last argument, 6, is the corner radius passed to displayImageRound.
            imageLoader.displayImageRound(context, contentItems.get(position).headPic, imageView, 6);
            return itemView;
        }


    }

}
