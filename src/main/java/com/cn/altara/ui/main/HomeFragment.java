/*
 * Home screen built from one server request. The response drives three things: a wide header strip
 * of pictures with rectangular tap zones, a list of sections (type 1 as inflated cards, other
 * types as a two-column grid), and agreement texts plus a phone number saved to spManager. All
 * taps are routed through PageJumpUtils.directJump with an item's type and content. On first
 * launch the screen also runs a guide in steps with MainActivity: a delayed showGuide1 call there,
 * showGuide2 here, then showGuide3. While MainActivity reports the guide as showing, touches are
 * swallowed or jumps suppressed.
 */
package com.cn.altara.ui.main;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.BitmapUtil;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.ScreenUtils;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.entity.HomeInfoRes;
import com.cn.altara.entity.HomeItemContent;
import com.cn.altara.entity.HomeItemInfo;
import com.cn.altara.entity.HomeTouchItem;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.List;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.n_scrollview)
    NestedScrollView nScrollview;
    @BindView(R.id.ll)
    LinearLayout linearLayout;
    @BindView(R.id.h_scroll_view)
    HorizontalScrollView hScrollView;

    @BindView(R.id.rl_guide_home_2)
    View guide2;

    @BindView(R.id.ll_images)
    LinearLayout llImages;

    private View rootView;

    private boolean isGuideShowing() {
        // The cast requires this fragment to be hosted by MainActivity, and the flag lives there.
        return ((MainActivity) baseActivity).isGuideShowing;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("首页");
        // The touch blockers are installed only before the home guide has been seen. Returning
        // true consumes the touch, so scrolling is frozen exactly while the guide is visible.
        if (!spManager.getBoolean("key_has_show_home_guide")) {
            nScrollview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isGuideShowing();
                }
            });
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isGuideShowing();
                }
            });
        }

        getHomeData();
    }

    public void showGuide2() {
        guide2.setVisibility(View.VISIBLE);
        // Dismissing step 2 hands control back to MainActivity for step 3.
        guide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide2.setVisibility(View.GONE);
                ((MainActivity) baseActivity).showGuide3();
            }
        });
    }

    private void getHomeData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.homeData(), new HttpResponseListener<HomeInfoRes>() {
            @Override
            public void onSucceed(final HomeInfoRes response) {
                fillHomeImage(response);
                fillData(response.homeList);
                //购买服务协议
                spManager.saveString("key_deal_buy", response.buyDeal);
                //饲主委托服务协议
                spManager.saveString("key_deal_dog", response.dogDeal);
                //退款服务协议
                spManager.saveString("key_deal_refund", response.refundDeal);
                spManager.saveString("key_deal_dogwhere", response.dogwhereDeal);
                spManager.saveString("key_deal_movie", response.movieDeal);
                spManager.saveString("key_deal_swim", response.swimDeal);
                spManager.saveString("key_deal_bath", response.bathDeal);
                spManager.saveString("key_deal_foster", response.fosterDeal);
                spManager.saveString("key_tel_phone", response.telphone);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillHomeImage(final HomeInfoRes response) {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) hScrollView.getLayoutParams();
        // The scroller fills the screen width and the screen height less 48dp.
        rlParams.width = ScreenUtils.getScreenWidth();
        rlParams.height = ScreenUtils.getScreenHeight() - DensityUtil.dip2px(48);
        hScrollView.setLayoutParams(rlParams);

        // Server dimensions are scaled to the screen, e.g. response.width 960 on a 1080-pixel-wide
        // screen gives 960 / 320 × 1080 = 3240. The height uses 568 and the screen height the same
        // way.
        final float newWidth = response.width / 320f * ScreenUtils.getScreenWidth();
        final float newHeight = response.height / 568f * ScreenUtils.getScreenHeight();

        FrameLayout.LayoutParams hsParams = (FrameLayout.LayoutParams) llImages.getLayoutParams();
        hsParams.width = (int) newWidth;
        hsParams.height = (int) newHeight;
        llImages.setLayoutParams(hsParams);


        // Every picture gets an equal share of the strip, e.g. 3240 wide with 3 pictures gives
        // 1080 each, and the full strip height.
        final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) (newWidth / response.androidHeadPic.size()), (int) newHeight);
        int[] resId = new int[]{R.drawable.bg_home_001, R.drawable.bg_home_002, R.drawable.bg_home_003};
        for (int i = 0; i < response.androidHeadPic.size(); i++) {
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lParams);
            // update 1 loads the server pictures. Otherwise the bundled drawables are used by
            // position, and the server's picture past the last of them.
            if (response.update == 1 || i >= resId.length) {
                imageLoader.displayImage(baseActivity, response.androidHeadPic.get(i), imageView);
            } else {
                imageView.setImageBitmap(BitmapUtil.readBitmap(baseActivity, resId[i]));
            }
            llImages.addView(imageView);
        }
        // Both factors map server coordinates to pixels in llImages, e.g. 3240 / 960 = 3.375.
        final float xScale = newWidth / response.width;
        final float yScale = newHeight / response.height;
        llImages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the final ACTION_UP is tested against the zones. Returning true in every
                // case keeps llImages receiving the gesture up to that ACTION_UP.
                if (!isGuideShowing()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        getTouchPosition(xScale, yScale, event, response.touchList);
                    }
                }
                return true;
            }
        });

        // Posting defers the scroll and guide until the view has been laid out with the new sizes.
        hScrollView.post(new Runnable() {
            @Override
            public void run() {
                // The starting offset is 420 scaled units, e.g. 420 × 3.375 = 1417 pixels.
                hScrollView.scrollTo((int) (xScale * 420), 0);

                // The guide's top margin is a fixed fraction of the strip height, e.g. 0.18577307
                // × 1000 gives 185.
                final int ivGuide1TopMargin = (int) (0.18577307f * newHeight);
                showGuide(ivGuide1TopMargin);
            }
        });
    }

    private void showGuide(final int ivGuide1TopMargin) {
        if (!spManager.getBoolean("key_has_show_home_guide")) {
            // After 100 ms step 1 is shown and the flag is saved, so the guide runs only until the
            // flag is stored.
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) baseActivity).showGuide1(ivGuide1TopMargin);
                    spManager.saveBoolean("key_has_show_home_guide", true);
                }
            }, 100);
        }
    }

    private int getTouchPosition(float xScale, float yScale, MotionEvent event, List<HomeTouchItem> touchList) {
        for (HomeTouchItem touchItem : touchList) {
            // touchTop and touchBottom are "x,y" strings for the zone's top-left and bottom-right
            // corners, e.g. "10,20" becomes (33.75, 67.5) after scaling by 3.375 and 3.375.
            float x1 = Integer.parseInt(touchItem.touchTop.split(",")[0]);
            float y1 = Integer.parseInt(touchItem.touchTop.split(",")[1]);
            float x2 = Integer.parseInt(touchItem.touchBottom.split(",")[0]);
            float y2 = Integer.parseInt(touchItem.touchBottom.split(",")[1]);

            x1 *= xScale;
            y1 *= yScale;
            x2 *= xScale;
            y2 *= yScale;

            // Event coordinates are relative to llImages, the same space as the scaled zone. Every
            // zone containing the point triggers its jump, not only the first.
            if (event.getX() >= x1 && event.getX() <= x2
                    && event.getY() >= y1 && event.getY() <= y2) {//命中区域
                PageJumpUtils.directJump(baseActivity, touchItem.type, touchItem.content);
            }
        }
        // The loop never returns early, so the result is -1 in every case.
        return -1;
    }

    private void fillData(List<HomeItemInfo> homeItemInfos) {
        // Clearing first lets a reload replace the sections, and a null list leaves the area
        // empty.
        linearLayout.removeAllViews();
        if (homeItemInfos != null) {
            for (final HomeItemInfo itemInfo : homeItemInfos) {
                View itemView = null;
                if (itemInfo.type == 1) {
                    // A type 1 section with no content inflates nothing and is skipped when views
                    // are added.
                    if (itemInfo.contentList != null && itemInfo.contentList.size() > 0) {
                        itemView = View.inflate(baseActivity, R.layout.item_fragment_home, null);
                        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                        LinearLayout llItems = (LinearLayout) itemView.findViewById(R.id.ll_content);
                        tvTitle.setText(itemInfo.name);

                        llItems.removeAllViews();

                        View itemContentView;
                        ImageView ivBg;
                        TextView tvContentTitle;
                        TextView tvContentName;
                        for (final HomeItemContent itemContent : itemInfo.contentList) {
                            itemContentView = View.inflate(baseActivity, R.layout.item_fragment_home_content, null);
                            ivBg = (ImageView) itemContentView.findViewById(R.id.iv_bg);
                            tvContentTitle = (TextView) itemContentView.findViewById(R.id.tv_title);
                            tvContentName = (TextView) itemContentView.findViewById(R.id.tv_name);

                            llItems.addView(itemContentView);

                            itemContentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isGuideShowing()) {
                                        PageJumpUtils.directJump(baseActivity, itemContent.type, itemContent.content);
                                    }
                                }
                            });

                            imageLoader.displayImage(baseActivity, itemContent.headPic, ivBg);
                            tvContentTitle.setText(itemContent.title);
                            tvContentName.setText(itemContent.name);
                        }
                    }
                } else {
                    // Every type other than 1 uses the grid, even if contentList is empty.
                    itemView = View.inflate(baseActivity, R.layout.item_fragment_home_multi_image, null);
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                    tvTitle.setText(itemInfo.name);
                    RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new GridLayoutManager(baseActivity, 2));
                    HomeMultiImageAdapter multiImageAdapter = new HomeMultiImageAdapter(itemInfo.contentList);
                    multiImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (!isGuideShowing()) {
                                // The position indexes itemInfo.contentList, the same list given
                                // to the adapter, so a null entry is skipped.
                                HomeItemContent itemContent = itemInfo.contentList.get(position);
                                if (itemContent != null) {
                                    PageJumpUtils.directJump(baseActivity, itemContent.type, itemContent.content);
                                }
                            }
                        }
                    });
                    recyclerView.setAdapter(multiImageAdapter);
                }
                if (itemView != null) {
                    linearLayout.addView(itemView);
                }
            }
        }
    }

    class HomeMultiImageAdapter extends BaseAdapter<HomeItemContent> {

        /**
         * Two columns share the screen width minus 68dp, e.g. (1080 − 204) / 2 = 438 at a density
         * of 3.
         */
        int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(68)) / 2;

        public HomeMultiImageAdapter(List<HomeItemContent> contents) {
            super(contents);
        }

        @Override
        protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is a fixed multiple of the width, e.g. 438 × 1.4225352 gives 623, and 8dp
            // side and 12dp bottom margins follow.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, (int) (1.4225352112676057 * itemWidth));
            layoutParams.setMargins(DensityUtil.dip2px(8), 0, DensityUtil.dip2px(8), DensityUtil.dip2px(12));
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItemContent item) {
            if (TextUtils.isEmpty(item.headPic)) {
                // The fallback is written into the item itself, so later binds of the same item
                // already see a picture address.
                item.headPic = "http://cdn.example/image/default.jpg!w320";
            }
            // The holder's root view is the ImageView created in getItemView, which makes the cast
            // hold.
            imageLoader.displayImage(mContext, item.headPic, (ImageView) helper.itemView);
        }
    }

}
