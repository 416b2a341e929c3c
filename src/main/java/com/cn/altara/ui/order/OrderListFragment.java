/*
 * Shows one pageable list of the user's orders, filtered by a status derived from the fragment's
 * "key_id" argument, and drives payment for unpaid orders. getServerData fetches a page and hands
 * it to the base list, and each row's adapter picks its buttons from the order's flags. Paying
 * runs checkPay, then the pay-type dialog, then one of three routes: the recharge prompt or
 * VipPayDialog, cardPay, or a payment whose outcome arrives later as a PayEvent. curOrderDetail
 * carries the order being paid across these asynchronous steps, and selectOrderStatus does nothing
 * while it is null.
 */
package com.cn.altara.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.custom.view.GrayLoadMoreView;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.entity.LiveDetailRes;
import com.cn.altara.entity.OrderDetail;
import com.cn.altara.entity.OrderListRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.event.RefreshOrderEvent;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.foster.FoodsHomeActivity;
import com.cn.altara.ui.pet.LiveDetailActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseListFragment<OrderDetail> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard stops a second registration when the view is recreated while this fragment
        // instance lives on, because unregistering happens only in onDestroy and EventBus throws
        // if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected LoadMoreView initLoadMoreView() {
        return new GrayLoadMoreView();
    }

    @Override
    protected BaseAdapter<OrderDetail> getAdapter() {
        return new OrderListAdapter();
    }

    /**
     * This is a non-static inner class so its click handlers can call the fragment's checkPay,
     * getLiveDetail and pageJumpHelper directly.
     */
    class OrderListAdapter extends BaseAdapter<OrderDetail> {
        public OrderListAdapter() {
            super(R.layout.item_order_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderDetail item) {
            ImageView ivTag = helper.getView(R.id.iv_tag);
            imageLoader.displayImage(mContext, item.headPic, ivTag);

            helper.setText(R.id.tv_name, item.name);

            helper.setText(R.id.tv_time, item.consumeTime);

            helper.setText(R.id.tv_status, item.paymentStatusString);

            // The price is formatted by MathUtil.formatPrice and prefixed with the yuan sign.
            helper.setText(R.id.tv_price, "￥" + MathUtil.formatPrice(item.price));

            TextView tvPay = helper.getView(R.id.btv_pay);
            TextView tvFood = helper.getView(R.id.btv_food);
            TextView tvLive = helper.getView(R.id.btv_live);

            // Each branch sets the visibility of every button it shows, so a recycled row never
            // keeps a button from the order it showed before. A paymentStatus of 0 shows only the
            // pay button; any other value hides it and shows the live and food buttons only when
            // their flags equal 1.
            if (item.paymentStatus == 0) {
                tvPay.setVisibility(View.VISIBLE);
                tvLive.setVisibility(View.GONE);
                tvFood.setVisibility(View.GONE);
                tvPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPay(item);
                    }
                });
            } else {
                tvPay.setVisibility(View.GONE);
                if(1 == item.live){//有直播
                    tvLive.setVisibility(View.VISIBLE);
                    tvLive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getLiveDetail(item.id);
                        }
                    });
                }else{
                    tvLive.setVisibility(View.GONE);
                }

                if (1 == item.food) {
                    tvFood.setVisibility(View.VISIBLE);
                    tvFood.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The food screen gets the order code, not the row id, under
                            // "key_data".
                            bundle.putString("key_data", item.orderCode);
                            pageJumpHelper.goToOthers(FoodsHomeActivity.class, bundle);
                        }
                    });
                } else {
                    tvFood.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void getServerData() {
        loadingDialog.show();
        // The argument "key_id" minus one is sent as the list filter, so an argument of 1 requests
        // filter 0. getArguments() must be non-null here. mPageIndex comes from the base list,
        // which decides which page is loaded.
        HttpManager.request(UriUtils.orderList(spManager.getUser().uuid, getArguments().getInt("key_id") - 1, mPageIndex), new HttpResponseListener<OrderListRes>() {
            @Override
            public void onSucceed(OrderListRes result) {
                // vipPayNotice keeps the value from the most recent successful page and is later
                // passed to the pay-type dialog. It stays null until the first page arrives.
                vipPayNotice = result.vipPayNotice;
                setTotalPages(result.pageTotal);
                addCurPageData(result.orderList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("key_id", mAdapter.getItem(position).orderCode);
        // Request code 1001 lets onActivityResult recognise the return from the detail screen.
        pageJumpHelper.goToOthersForResult(OrderDetailActivity.class, bundle, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // baseActivity is cast to OrderListActivity, so this fragment must be hosted by that
            // activity or the cast throws when the detail screen returns RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                ((OrderListActivity) baseActivity).setAllOrderPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Both the host's and this fragment's loading dialogs are dismissed so that whichever one
        // the payment flow left showing is closed.
        baseActivity.loadingDialog.dismiss();
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {//支付成功
            //查询支付订单状态
            selectOrderStatus();
        } else {//取消支付
            // Clearing the current order on cancel turns any later selectOrderStatus call into a
            // no-op until a new payment starts.
            curOrderDetail = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshOrderEvent event) {
        onRefresh();
    }

    /**
     * The order being paid, set by showPayTypesDialog and read by selectOrderStatus. It is cleared
     * only when a payment is cancelled, not after a successful one.
     */
    private OrderDetail curOrderDetail;

    /**
     * Asks the server whether the order can still be paid, and only then offers payment types. On
     * failure it runs the base error handling and reloads the list, so the row shows the server's
     * current state.
     */
    private void checkPay(final OrderDetail orderDetail) {
        loadingDialog.show();
        HttpManager.request(UriUtils.checkPay(orderDetail.orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                showPayTypesDialog(orderDetail);
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                onRefresh();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void showPayTypesDialog(final OrderDetail orderDetail) {
        curOrderDetail = orderDetail;
        // Type 7 orders get the short dialog with no card options and no callback. Every other
        // type gets the full dialog with the notice, a card flag that is true when card is
        // non-empty, and a callback. The amount is the price times 100, so a price of 12 is passed
        // as 1200.
        if(orderDetail.type == 7){
            new SelPayTypeDialog(baseActivity, orderDetail.orderCode, orderDetail.price * 100).show();
        }else{
            new SelPayTypeDialog(baseActivity, orderDetail.orderCode, orderDetail.price * 100, true, vipPayNotice, !TextUtils.isEmpty(orderDetail.card), orderDetail.card, new OnCallBackListener<Integer>() {
                @Override
                public void onCallBack(int code, Integer result) {
                    LogUtils.e("result: " + result);
                    // Callback result 1 leads to the member route and result 2 to card payment;
                    // any other value does nothing. On the member route, a levelResult of "1"
                    // shows the server message with a recharge button instead of the pay dialog,
                    // and "1".equals also treats a null levelResult as not "1".
                    if (result == 1) {
                        //会员卡
                        if ("1".equals(orderDetail.levelResult)) {
                            new CommonMsgDialog(baseActivity, orderDetail.message, "立即充值", new OnCallBackListener() {
                                @Override
                                public void onCallBack(int code, Object result) {
                                    pageJumpHelper.goToOthers(RechargeMoneysActivity.class);//充值
                                }
                            }).show();
                        } else {
                            showVipPayDialog(orderDetail.orderCode);
                        }
                    } else if (result == 2) {
                        cardPay(orderDetail.orderCode);
                    }
                }
            }).show();
        }
    }

    /**
     * Built once and reused. Its constructor receives the first order code, but each show call
     * passes the current one, and its callback queries status through curOrderDetail.
     */
    private VipPayDialog vipPayDialog;
    private String vipPayNotice;

    private void showVipPayDialog(String orderCode) {
        if (null == vipPayDialog) {
            vipPayDialog = new VipPayDialog(baseActivity, orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int code, Object result) {
                    selectOrderStatus();
                }
            });
        }
        vipPayDialog.show(orderCode);
    }

    /**
     * Card payment reports success directly, without a status query. It reloads the list and opens
     * the success screen with "key_type" true, so that screen's button just finishes back here.
     */
    private void cardPay(String orderCode) {
        loadingDialog.show();
        HttpManager.request(UriUtils.cardPay(spManager.getUser().uuid, orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                onRefresh();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_type", true);
                pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Confirms the payment of curOrderDetail with the server. A paymentStatus of 1 reloads the
     * list and opens a success screen; any other value toasts the server message. A failed request
     * opens the failure screen instead.
     */
    private void selectOrderStatus() {
        if (null != curOrderDetail) {
            loadingDialog.show();
            HttpManager.request(UriUtils.selectOrderStatus(curOrderDetail.orderCode), new HttpResponseListener<SelectOrderRes>() {
                @Override
                public void onSucceed(SelectOrderRes response) {
                    if (1 == response.paymentStatus) {//查询成功 跳转到支付成功界面
                        onRefresh();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_type", true);
                        // Type 7 orders go to the card success screen with the type name and
                        // notice from the response. Type 2 orders also pass their order code under
                        // "key_data" to the general success screen.
                        if(curOrderDetail.type == 7){//购买会员卡
                            bundle.putString("key_name", response.vipTypeName );
                            bundle.putString("key_info", response.notice );
                            pageJumpHelper.goToOthers(SubmitCardOrdeSuccessActivity.class, bundle);
                        }else{
                            if(curOrderDetail.type == 2){
                                bundle.putString("key_data", curOrderDetail.orderCode );
                            }
                            pageJumpHelper.goToOthers(SubmitOrdeSuccessActivity.class, bundle);
                        }
                    } else {
                        ToastUtil.toast(response.message);
                    }
                }

                @Override
                public void onFailed(String message) {
                    pageJumpHelper.goToOthersF(SubmitCardOrderFailActivity.class);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * The row's id is sent to the server, and the activity receives the order id and url from the
     * response rather than from the row.
     */
    private void getLiveDetail(String orderId) {
        loadingDialog.show();
        HttpManager.request(UriUtils.liveDetail(spManager.getUser().uuid, orderId), new HttpResponseListener<LiveDetailRes>() {
            @Override
            public void onSucceed(LiveDetailRes response) {
                Bundle bundle = new Bundle();
                bundle.putString("key_id", response.orderId);
                bundle.putString("key_data", response.url);
                pageJumpHelper.goToOthers(LiveDetailActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }
}
