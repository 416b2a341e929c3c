/*
 * Shows one order fetched by its code and lets the user cancel it, pay for it, watch its live
 * stream, open its feeding page or phone for advice. The order code from the intent drives the
 * requests, and getOrderDetail fills the header and the food list. It also stores the order and
 * the VIP pay notice, which later clicks read. Payment runs from the live button through checkPay
 * to a pay-type dialog, then to VIP pay, stored-value pay or a recharge prompt, and can end in
 * selectOrderStatus, which a PayEvent also starts. EventBus registration in onCreate and removal
 * in onDestroy let RefreshOrderDetailEvent reload the page and PayEvent confirm a payment.
 */
package com.cn.altara.ui.order;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.dialog.CancelOrderDialog;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.entity.LiveDetailRes;
import com.cn.altara.entity.OrderDetail;
import com.cn.altara.entity.OrderDetailRes;
import com.cn.altara.entity.SelectOrderRes;
import com.cn.altara.event.RefreshOrderDetailEvent;
import com.cn.altara.event.RefreshOrderEvent;
import com.cn.altara.pay.PayEvent;
import com.cn.altara.ui.foster.FoodsHomeActivity;
import com.cn.altara.ui.pet.LiveDetailActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_price_tag)
    TextView tvPriceTag;
    @BindView(R.id.ll_foods)
    LinearLayout llFoods;
    @BindView(R.id.tv_order_code)
    TextView tvOrderCode;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_foods)
    TextView tvFoods;
    @BindView(R.id.tv_live)
    TextView tvLive;
    @BindView(R.id.rl_btns)
    View rlBtns;
    @BindView(R.id.fl_divider)
    View flDivider;

    /**
     * Order code read from the intent extra "key_id"; the detail, cancel, check-pay and status
     * requests are all keyed by it.
     */
    private String orderCode;
    /**
     * Set by fillOrderData on each successful load; click handlers and payment callbacks read its
     * status, type, phone, card and price fields, and it stays null until the first load succeeds.
     */
    private OrderDetail orderDetail;
    /**
     * Notice text from the latest detail response, handed to the pay-type dialog for orders whose
     * type is not 7.
     */
    private String vipPayNotice;

    @Override
    protected void initIntentData(Bundle bundle) {
        orderCode = bundle.getString("key_id");
    }

    /**
     * Created on the first VIP payment and reused afterwards; its callback always runs
     * selectOrderStatus to confirm the result.
     */
    private VipPayDialog vipPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        // Must stay paired with the unregister in onDestroy; it lets the two onMessageEvent
        // handlers receive refresh and pay events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load starts here; a RefreshOrderDetailEvent repeats the same load later.
        getOrderDetail();
    }

    /**
     * Shows the loading dialog and fetches the order for the current user and orderCode. On
     * success it stores the VIP notice and refills both the header and the food list, and onFinish
     * dismisses the dialog.
     */
    private void getOrderDetail() {
        loadingDialog.show();
        HttpManager.request(UriUtils.orderDetail(spManager.getUser().uuid
                , orderCode), new HttpResponseListener<OrderDetailRes>() {
            @Override
            public void onSucceed(OrderDetailRes response) {
                vipPayNotice = response.vipPayNotice;
                fillOrderData(response.order);
                fillFoodsData(response.foodOrderList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the feeding list from scratch; old rows are removed first so a reload does not
     * append duplicates, and a null or empty list hides the whole block instead.
     */
    private void fillFoodsData(List<OrderDetailRes.OrderFood> foodOrderList) {
        if (foodOrderList != null && foodOrderList.size() > 0) {
            llFoods.removeAllViews();
            llFoods.setVisibility(View.VISIBLE);
            // One params object with 16dp side margins is shared by every divider image added
            // below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dip2px(16), 0, DensityUtil.dip2px(16), 0);
            for (int i = 0; i < foodOrderList.size(); i++) {
                View itemView = View.inflate(this, R.layout.item_order_detail_foods, null);
                TextView tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
                TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
                TextView tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);

                // Payment status 1 marks a feed still to come, with a pending tag and darker text;
                // any other value is drawn as done with grey text.
                if (foodOrderList.get(i).paymentStatus == 1) {
                    tvTag.setBackgroundResource(R.drawable.icon_order_foods_status_1);
                    tvTag.setText("待喂养");
                    tvTime.setTextColor(UIUtils.getColor(this, R.color.color_46));
                    tvName.setTextColor(UIUtils.getColor(this, R.color.color_46));
                    tvRemark.setTextColor(UIUtils.getColor(this, R.color.color_46));
                } else {
                    tvTag.setBackgroundResource(R.drawable.icon_order_food_status_0);
                    tvTag.setText("已完成");
                    tvTime.setTextColor(UIUtils.getColor(this, R.color.color_94));
                    tvName.setTextColor(UIUtils.getColor(this, R.color.color_94));
                    tvRemark.setTextColor(UIUtils.getColor(this, R.color.color_94));
                }

                tvTime.setText(foodOrderList.get(i).foodTime);
                // Row text is the name, "x", the count, three spaces, the formatted price and the
                // yuan sign, so a food with count 2 reads like "Namex2   " followed by its price.
                tvName.setText(foodOrderList.get(i).foodName + "x" + foodOrderList.get(i).foodCount + "   " +
                        MathUtil.formatPrice(foodOrderList.get(i).price) + "元");
                // The remark is set only when non-empty, so a row without one keeps the text its
                // layout gives it.
                if (!TextUtils.isEmpty(foodOrderList.get(i).remark)) {
                    tvRemark.setText("备注: " + foodOrderList.get(i).remark);
                }
                llFoods.addView(itemView);
                // Dividers go only between rows: with three items, dividers follow rows 0 and 1,
                // so the container ends up with five children.
                if (i < foodOrderList.size() - 1) {
                    ImageView ivDivider = new ImageView(this);
                    ivDivider.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivDivider.setLayoutParams(params);
                    ivDivider.setImageResource(R.drawable.bg_order_detail_center);
                    llFoods.addView(ivDivider);
                }
            }
        } else {
            llFoods.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the order header, chooses the title-bar action and the button row, and keeps the order
     * in the field for later clicks and payment.
     */
    private void fillOrderData(final OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        imageLoader.displayImage(this, orderDetail.bgPic, ivBg);
        tvName.setText(orderDetail.name);
        tvTime.setText(orderDetail.consumeTime);
        tvStatus.setText(orderDetail.paymentStatusString);
        // Price is shown with a yen/yuan sign in front of the formatted amount; the price tag line
        // is hidden when the server sends none.
        tvPrice.setText("￥" + MathUtil.formatPrice(orderDetail.price));
        if (!TextUtils.isEmpty(orderDetail.priceTag)) {
            tvPriceTag.setVisibility(View.VISIBLE);
            tvPriceTag.setText(orderDetail.priceTag);
        } else {
            tvPriceTag.setVisibility(View.GONE);
        }
        tvOrderCode.setText(orderDetail.orderCode);
        // addTime is formatted with a Chinese year, month, day and hour:minute pattern.
        tvOrderTime.setText(DateUtil.format(orderDetail.addTime, "yyyy年MM月dd日 HH:mm"));
        tvPhone.setText("电话咨询: " + orderDetail.phone);

        // refund == 1 offers a cancel action whose dialog shows refundMessage and calls
        // cancelOrder on confirm; otherwise the right text is cleared so a reload removes an
        // action shown earlier.
        if (orderDetail.refund == 1) {
            titleView.setRightText("取消预约", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelOrderDialog(getThisActivity(), orderDetail.refundMessage, new OnCallBackListener<String>() {
                        @Override
                        public void onCallBack(int type, String data) {
                            cancelOrder();
                        }
                    }).show();
                }
            });
        } else {
            titleView.setRightText(null);
        }
        // Unpaid orders (status 0) reuse the live button as a pay button and hide the food button
        // and divider; onClick checks the same status to choose between paying and watching.
        if (orderDetail.paymentStatus == 0) {
            rlBtns.setVisibility(View.VISIBLE);
            tvFoods.setVisibility(View.GONE);
            flDivider.setVisibility(View.GONE);
            tvLive.setText("去付款");
            tvLive.setVisibility(View.VISIBLE);
        } else {
            // Once paid, the row shows only if at least one of live or food is 1. The divider
            // appears only when both buttons do, and the live button has its own label again.
            if (orderDetail.live == 1 && orderDetail.food == 1) {
                rlBtns.setVisibility(View.VISIBLE);
                flDivider.setVisibility(View.VISIBLE);
            } else if (orderDetail.live == 1 || orderDetail.food == 1) {
                rlBtns.setVisibility(View.VISIBLE);
                flDivider.setVisibility(View.GONE);
            } else {
                rlBtns.setVisibility(View.GONE);
            }
            if (orderDetail.live == 1) {
                tvLive.setText("观看直播");
                tvLive.setVisibility(View.VISIBLE);
            } else {
                tvLive.setVisibility(View.GONE);
            }

            if (orderDetail.food == 1) {
                tvFoods.setVisibility(View.VISIBLE);
            } else {
                tvFoods.setVisibility(View.GONE);
            }
        }

        tvPayType.setText(orderDetail.paymentTypeString);
    }

    /**
     * Cancels the order, posts RefreshOrderEvent so list screens can reload, then closes with
     * RESULT_OK.
     */
    private void cancelOrder() {
        loadingDialog.show();
        HttpManager.request(UriUtils.cancelOrder(spManager.getUser().uuid
                , orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                EventBus.getDefault().post(new RefreshOrderEvent());
                // The status of the loaded order picks the toast: unpaid orders are cancelled at
                // once, while paid ones report that the request was submitted and staff will get
                // in touch.
                if (orderDetail.paymentStatus == 0) {
                    ToastUtil.toast("取消预约成功");
                } else {
                    ToastUtil.toast("提交成功，请等待客服人员与您联系");
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.toast("取消预约失败，请联系客服人员");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Click targets bound by ButterKnife; the phone item goes through the call-permission request
     * first.
     */
    @OnClick({R.id.tv_phone, R.id.tv_foods, R.id.tv_live})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                requestPermissions();
                break;
            case R.id.tv_foods:
                Bundle bundle = new Bundle();
                bundle.putString("key_data", orderCode);
                pageJumpHelper.goToOthers(FoodsHomeActivity.class, bundle);
                break;
            case R.id.tv_live:
                // Until the first load succeeds orderDetail is null, and the live button does
                // nothing.
                if (orderDetail != null) {
                    if (orderDetail.paymentStatus == 0) {
                        checkPay();
                    } else {
                        getLiveDetail();
                    }
                }
                break;
        }
    }

    /**
     * Asks for live info by the order's id field rather than orderCode, then opens the live page
     * with the returned order id under "key_id" and the stream url under "key_data".
     */
    private void getLiveDetail() {
        loadingDialog.show();
        HttpManager.request(UriUtils.liveDetail(spManager.getUser().uuid
                , orderDetail.id), new HttpResponseListener<LiveDetailRes>() {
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

    /**
     * Reloads the page when another screen posts RefreshOrderDetailEvent; the dialog is dismissed
     * first because getOrderDetail shows it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshOrderDetailEvent event) {
        loadingDialog.dismiss();
        getOrderDetail();
    }

    private void requestPermissions() {
        // The label text is tested, not the phone field; once loaded the label always carries its
        // fixed prefix.
        if (!TextUtils.isEmpty(tvPhone.getText())) {
            final String[] callPermissions = {Manifest.permission.CALL_PHONE};
            AndPermission.with(this)
                    .requestCode(1000)
                    .permission(callPermissions)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                            // Dials only if the permission is really held; otherwise a settings
                            // dialog opens with the same request code.
                            if (AndPermission.hasPermission(getThisActivity(), grantedPermissions)) {
                                PhoneUtil.call(getThisActivity(), orderDetail.phone);
                            } else {
                                AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                        .setPositiveButton("好，去设置")
                                        .show();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // 系统权限弹出后，用户点击不允许时，就会回调到这里
                            if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                                PhoneUtil.call(getThisActivity(), orderDetail.phone);
                            } else if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                                // 对话框跳转到应用设置界面。
                                AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置")
                                        .show();
                            }
                        }
                    })
                    .start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The server check must succeed before any pay dialog opens, since showPayTypesDialog is
     * reached only from onSucceed.
     */
    private void checkPay() {
        loadingDialog.show();
        HttpManager.request(UriUtils.checkPay(orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                showPayTypesDialog();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 展示支付类型对话框
     */
    private void showPayTypesDialog() {
        // Type 7 orders get the plain pay-type dialog; other types also get VIP and stored-value
        // options, the stored-value one enabled only when card is non-empty. Price goes in times
        // 100, so 12.5 is passed as 1250.
        if (orderDetail.type == 7) {
            new SelPayTypeDialog(this, orderDetail.orderCode, orderDetail.price * 100).show();
        } else {
            new SelPayTypeDialog(getThisActivity(),  orderDetail.orderCode, orderDetail.price * 100
                    , true,vipPayNotice,!TextUtils.isEmpty(orderDetail.card),orderDetail.card,
                    new OnCallBackListener<Integer>() {
                        @Override
                        public void onCallBack(int type, Integer data) {
                            // Choice 1 is VIP pay: when levelResult is "1" the order message is
                            // shown with a recharge button instead of paying. Choice 2 is
                            // stored-value pay through cardPay.
                            if (data == 1) {
                                if ("1".equals(orderDetail.levelResult)) {
                                    new CommonMsgDialog(getThisActivity(), orderDetail.message, "立即充值",
                                            new OnCallBackListener() {
                                                @Override
                                                public void onCallBack(int type, Object data) {
                                                    pageJumpHelper.goToOthers(RechargeMoneysActivity.class);
                                                }
                                            }).show();
                                } else {
                                    showVipPayDialog(orderDetail.orderCode);
                                }
                            } else if (data == 2) {
                                cardPay(orderDetail.orderCode);
                            }
                        }
                    }).show();
        }
    }

    /**
     * 展示vip支付对话框
     *
     * @param orderCode
     */
    private void showVipPayDialog(final String orderCode) {
        if (vipPayDialog == null) {
            vipPayDialog = new VipPayDialog(getThisActivity(), orderCode, new OnCallBackListener() {
                @Override
                public void onCallBack(int type, Object data) {
                    selectOrderStatus();
                }
            });
        }
        // The order code is passed on every show, so the reused dialog always gets the current
        // one.
        vipPayDialog.show(orderCode);
    }

    /**
     * 储值支付
     *
     * @param orderCode
     */
    private void cardPay(String orderCode) {
        // Pays from the stored-value balance. On success it posts RefreshOrderEvent and opens the
        // success page with key_type true, without a status query.
        loadingDialog.show();
        HttpManager.request(UriUtils.cardPay(spManager.getUser().uuid, orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                EventBus.getDefault().post(new RefreshOrderEvent());

                Bundle bundle = new Bundle();
                bundle.putBoolean("key_type", true);
                pageJumpHelper.goToOthersF(SubmitOrdeSuccessActivity.class, bundle);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 查询订单支付结果
     */
    private void selectOrderStatus() {
        // Confirms payment with the server. Status 1 posts RefreshOrderEvent and opens a success
        // page: the card page with type name and notice for type 7 orders, otherwise the general
        // page, which for type 2 also gets the order code. Any other status toasts the server
        // message, and a failed request opens the fail page.
        loadingDialog.show();
        HttpManager.request(UriUtils.selectOrderStatus(orderCode), new HttpResponseListener<SelectOrderRes>() {
            @Override
            public void onSucceed(SelectOrderRes response) {
                if (response.paymentStatus == 1) {
                    EventBus.getDefault().post(new RefreshOrderEvent());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_type", true);
                    if (orderDetail.type == 7) {
                        bundle.putString("key_name", response.vipTypeName);
                        bundle.putString("key_info", response.notice);
                        pageJumpHelper.goToOthersF(SubmitCardOrdeSuccessActivity.class, bundle);
                    } else {
                        if (orderDetail.type == 2) {
                            bundle.putString("key_data", orderDetail.orderCode);
                        }
                        pageJumpHelper.goToOthersF(SubmitOrdeSuccessActivity.class, bundle);
                    }
                } else {
                    // 支付失败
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

    /**
     * 支付结果事件，支付成功后查询订单支付结果
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Payment screens report back through PayEvent; only a success starts the status query, so
        // a failed or dropped payment just closes the loading dialog.
        loadingDialog.dismiss();
        if (event.isPaySuccess()) {
            selectOrderStatus();
        }
    }
}
