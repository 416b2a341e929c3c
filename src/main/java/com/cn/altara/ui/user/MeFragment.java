/*
 * Builds the user's profile page from one server call made on every resume: getMeInfo requests
 * data for the stored user's uuid, and setUserInfo copies it into the bound views, the host
 * MainActivity's message badge, the live-entry URL and a horizontal pet strip. Some values that
 * setUserInfo writes, mainly liveUrl and the visibility of tvOpenVip, are read later by onClick to
 * decide where each tap goes. Taps before the first successful response therefore see the layout's
 * initial state. Dialing the shown phone number first goes through a CALL_PHONE permission
 * request.
 */
package com.cn.altara.ui.user;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.view.BorderTextView;
import com.cn.altara.R;
import com.cn.altara.dialog.ShareAppDialog;
import com.cn.altara.entity.MeInfoRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.msg.MsgHomeActivity;
import com.cn.altara.ui.order.OrderListActivity;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.pet.PetInfoActivity;
import com.cn.altara.ui.pet.PetListActivity;
import com.cn.altara.ui.pet.PetsLiveActivity;
import com.cn.altara.ui.setting.SettingActivity;
import com.cn.altara.ui.vip.RechargeMoneysActivity;
import com.cn.altara.ui.vip.UserVipInfoActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

    @BindView(R.id.iv_user_head)
    CircleImageView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_vip)
    BorderTextView tvUserVip;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.btv_order_number)
    BorderTextView tvOrderNumber;
    @BindView(R.id.tv_overage_number)
    TextView tvOverageNumber;
    @BindView(R.id.tv_open_vip)
    TextView tvOpenVip;
    @BindView(R.id.iv_new_msg)
    CircleImageView ivNewMsg;
    @BindView(R.id.rv_pets)
    RecyclerView rvPets;
    /**
     * Replaced with a new adapter whenever a response carries a non-empty pet list.
     */
    private PetsAdapter petsAdapter;

    /**
     * Backing list for the pet strip: the server's pets followed by one blank PetItem that stands
     * for the add tile. PetsAdapter and the item click handler both index into it by position.
     */
    private List<PetItem> petInfoList = new ArrayList<>();

    private String liveUrl;
    /**
     * Stays true until the first successful response, so the blocking loading dialog shows only on
     * that first load. A failed request leaves it true, and the next resume shows the dialog
     * again.
     */
    private boolean isFirstRequest = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Binds the @BindView fields to this inflated view; onViewCreated and every later use of
        // rvPets, tvPhone and the other fields depend on this having run.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A horizontal, non-reversed layout puts the pet avatars and the add tile in one scrolling
        // row.
        rvPets.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL
                , false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on each resume, so counts, balance and pets are current after returning from
        // the order, pet, VIP or settings screens opened from here.
        getMeInfo();
    }

    /**
     * 获取我的页面
     */
    private void getMeInfo() {
        if (isFirstRequest) {
            loadingDialog.show();
        }
        HttpManager.request(UriUtils.getMeInfo(spManager.getUser().uuid)
                , new HttpResponseListener<MeInfoRes>() {
                    @Override
                    public void onSucceed(MeInfoRes response) {
                        isFirstRequest = false;
                        setUserInfo(response);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish dismisses the dialog after any outcome, including later
                        // requests that never showed it.
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Requires the host activity to be MainActivity, or the cast throws. The unread count is
     * stored there before setNewMsg is called, so the activity's badge uses the new value.
     */
    private void setUserInfo(MeInfoRes response) {
        ((MainActivity) baseActivity).newMsgCount = response.unreadMessageCount;
        ((MainActivity) baseActivity).setNewMsg();
        imageLoader.displayImage(baseActivity, response.userHeadPic, ivUserHead
                , R.drawable.icon_default_head);
        // An empty or null user name shows the placeholder text instead of a blank label.
        tvUserName.setText(TextUtils.isEmpty(response.userName) ? "未完善" : response.userName);
        tvUserVip.setText(response.vipTypeName);
        tvPhone.setText(response.telphone);
        // The live URL is taken only when live is 0, and cleared otherwise. While liveUrl is
        // empty, the live row opens PetsLiveActivity instead of the web page.
        if (response.live == 0) {
            liveUrl = response.liveUrl;
        } else {
            liveUrl = null;
        }
        if (response.unreadMessageCount > 0) {
            // INVISIBLE rather than GONE hides the new-message dot while keeping its space in the
            // layout.
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.INVISIBLE);
        }

        // A user counts as VIP when vipTypeName is non-empty and differs from the plain
        // registered-member name. VIP users see their balance and no open-VIP button, and onClick
        // later reads the GONE state of tvOpenVip as the VIP flag.
        if (!TextUtils.isEmpty(response.vipTypeName) && !"注册会员".equals(response.vipTypeName)) {
            tvOpenVip.setVisibility(View.GONE);
            // vipBalance is cast to double before dividing by 100 so the fraction survives: 1250
            // gives 当前余额: 12.5元, where integer division would give 12.
            tvOverageNumber.setText("当前余额: " + (double) response.vipBalance / 100 + "元");
        } else {
            tvOpenVip.setVisibility(View.VISIBLE);
        }
        if (response.unpayOrderCount > 0) {
            // The unpaid-order badge shows the raw count. It is removed from the layout entirely
            // when the count is zero or negative.
            tvOrderNumber.setVisibility(View.VISIBLE);
            tvOrderNumber.setText(String.valueOf(response.unpayOrderCount));
        } else {
            tvOrderNumber.setVisibility(View.GONE);
        }
        // The list persists across resumes, so it is cleared before refilling; without clear()
        // each refresh would append the pets again.
        if (response.petList != null && response.petList.size() > 0) {
            rvPets.setVisibility(View.VISIBLE);
            petInfoList.clear();
            petInfoList.addAll(response.petList);
            // Blank trailing item for the add tile. convert draws it by position, and a click on
            // it takes the AddPetActivity branch when its id is not positive.
            petInfoList.add(new PetItem());
            petsAdapter = new PetsAdapter(petInfoList);
            petsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // A positive id marks a real pet and is passed under key_id to
                    // PetInfoActivity; any other id opens AddPetActivity.
                    if (petInfoList.get(position).id > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", petInfoList.get(position).id);
                        pageJumpHelper.goToOthers(PetInfoActivity.class, bundle);
                    } else {
                        pageJumpHelper.goToOthers(AddPetActivity.class);
                    }
                }
            });
            rvPets.setAdapter(petsAdapter);
        } else {
            // With no pets the strip is hidden but keeps its space, and the previous list and
            // attached adapter are left as they were.
            rvPets.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-static inner adapter, so convert can use the fragment's imageLoader. Each row is one
     * avatar, and the last position is reserved for the add icon.
     */
    class PetsAdapter extends BaseAdapter<PetItem> {

        public PetsAdapter(List<PetItem> petInfoList) {
            super(petInfoList);
        }

        @Override
        protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
            // Builds each row in code instead of inflating layoutResId: a 42dp square
            // CircleImageView with 14dp left and right margins, converted to pixels by
            // DensityUtil.dip2px.
            CircleImageView itemView = new CircleImageView(mContext);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(DensityUtil.dip2px(42)
                    , DensityUtil.dip2px(42));
            lp.setMargins(DensityUtil.dip2px(14), 0, DensityUtil.dip2px(14), 0);
            itemView.setLayoutParams(lp);
            return itemView;
        }

        @Override
        protected void convert(BaseViewHolder helper, PetItem item) {
            // Chooses by position rather than item content: every position before the last loads
            // the pet's headPic with a default placeholder, and the last shows the add-pet icon.
            // For three pets plus the blank item, size is 4, so positions 0–2 load avatars and 3
            // shows the icon. The cast relies on getItemView having created a CircleImageView.
            if (helper.getLayoutPosition() < getData().size() - 1) {
                imageLoader.displayImage(mContext, item.headPic
                        , (CircleImageView) helper.itemView
                        , R.drawable.icon_default_head_pet);
            } else {
                ((CircleImageView) helper.itemView).setImageResource(R.drawable.icon_add_pet);
            }
        }
    }

    /**
     * Requests CALL_PHONE under request code 1000. Once the permission is held, it dials whatever
     * number tvPhone currently shows, which setUserInfo filled from the response.
     */
    private void requestPermissions() {
        final String[] permissions = new String[]{"android.permission.CALL_PHONE"};
        AndPermission.with(this)
                .requestCode(1000)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // The grant is checked again before dialing. If that check fails, a
                        // settings dialog tied to the same request code is shown instead.
                        if (AndPermission.hasPermission(baseActivity, grantPermissions)) {
                            PhoneUtil.call(baseActivity, tvPhone.getText().toString());
                        } else {
                            AndPermission.defaultSettingDialog(baseActivity, requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置").show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        LogUtils.e("deniedPermissions: " + deniedPermissions);
                        // On the failure path the permission may still be held, and then the call
                        // goes ahead anyway. If it is not held and not permanently denied, nothing
                        // further happens.
                        if (AndPermission.hasPermission(baseActivity, permissions)) {
                            PhoneUtil.call(baseActivity, tvPhone.getText().toString());
                        } else {
                            // 这些权限被用户总是拒绝。
                            if (AndPermission.hasAlwaysDeniedPermission(baseActivity, deniedPermissions)) {
                                // 这里使用一个Dialog展示没有这些权限我们应用不能继续使用，请用户去授权。
                                AndPermission.defaultSettingDialog(baseActivity, 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置").show();
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * Single ButterKnife handler for every tappable view. It overrides a base onClick and routes
     * each id to a screen or an action.
     */
    @Override
    @OnClick({R.id.iv_menu, R.id.iv_right_title, R.id.tv_user_vip, R.id.tv_overage_number
            , R.id.tv_open_vip, R.id.tv_user_name, R.id.iv_user_head, R.id.ll_order_all
            , R.id.rl_order_no_confirm, R.id.ll_order_ing, R.id.ll_order_refund
            , R.id.tv_all_pets, R.id.tv_add_pet, R.id.rl_card, R.id.rl_live, R.id.rl_phone
            , R.id.rl_setting, R.id.rl_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                // The menu button is passed on to the host activity's own click handling.
                baseActivity.onClick(view);
                break;
            case R.id.iv_right_title:
                pageJumpHelper.goToOthers(MsgHomeActivity.class);
                break;
            case R.id.tv_user_vip:
            case R.id.tv_overage_number:
                // Opens VIP details only when tvOpenVip is GONE, the VIP state set by setUserInfo;
                // for other users these taps do nothing.
                if (tvOpenVip.getVisibility() == View.GONE) {
                    pageJumpHelper.goToOthers(UserVipInfoActivity.class);
                }
                break;
            case R.id.tv_open_vip:
                pageJumpHelper.goToOthers(RechargeMoneysActivity.class);
                break;
            case R.id.tv_user_name:
            case R.id.iv_user_head:
                Bundle userBundle = new Bundle();
                // key_type carries the same VIP flag to UserDetailActivity.
                userBundle.putBoolean("key_type", tvOpenVip.getVisibility() == View.GONE);
                pageJumpHelper.goToOthers(UserDetailActivity.class, userBundle);
                break;
            case R.id.ll_order_all:
                Bundle allBundle = new Bundle();
                // Each order row opens OrderListActivity with its own key_id, 0 through 3 in the
                // order these four cases appear.
                allBundle.putInt("key_id", 0);
                pageJumpHelper.goToOthers(OrderListActivity.class, allBundle);
                break;
            case R.id.rl_order_no_confirm:
                Bundle noConfirmBundle = new Bundle();
                noConfirmBundle.putInt("key_id", 1);
                pageJumpHelper.goToOthers(OrderListActivity.class, noConfirmBundle);
                break;
            case R.id.ll_order_ing:
                Bundle inProgressBundle = new Bundle();
                inProgressBundle.putInt("key_id", 2);
                pageJumpHelper.goToOthers(OrderListActivity.class, inProgressBundle);
                break;
            case R.id.ll_order_refund:
                Bundle refundBundle = new Bundle();
                refundBundle.putInt("key_id", 3);
                pageJumpHelper.goToOthers(OrderListActivity.class, refundBundle);
                break;
            case R.id.tv_all_pets:
                pageJumpHelper.goToOthers(PetListActivity.class);
                break;
            case R.id.tv_add_pet:
                pageJumpHelper.goToOthers(AddPetActivity.class);
                break;
            case R.id.rl_card:
                pageJumpHelper.goToOthers(MyCardListActivity.class);
                break;
            case R.id.rl_live:
                // A non-empty liveUrl opens that page in WebViewActivity; a null or empty one
                // falls back to PetsLiveActivity.
                if (!TextUtils.isEmpty(liveUrl)) {
                    WebViewActivity.start(baseActivity, liveUrl);
                } else {
                    pageJumpHelper.goToOthers(PetsLiveActivity.class);
                }
                break;
            case R.id.rl_phone:
                // No permission is requested while the phone label is empty, as before the first
                // response or when telphone was empty.
                if (!TextUtils.isEmpty(tvPhone.getText())) {
                    requestPermissions();
                }
                break;
            case R.id.rl_share:
                // ShareAppDialog opens only when SystemUtil.isWxInstall returns true; otherwise a
                // toast is shown.
                if (SystemUtil.isWxInstall(baseActivity)) {
                    new ShareAppDialog(baseActivity).show();
                } else {
                    ToastUtil.toast("未安装微信");
                }
                break;
            case R.id.rl_setting:
                pageJumpHelper.goToOthers(SettingActivity.class);
                break;

        }
    }

}
