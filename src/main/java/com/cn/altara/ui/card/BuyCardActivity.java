/*
 * Loads the purchase details for one card sub-type, shows its name, title, notice and price, and
 * lets the user choose which of their pets the card is for before going on to order submission.
 * The card-info request must succeed before anything else works, because its BuyCardInfoRes is
 * what the pet-list request, the pet choice and the next step all read or write. The pet list
 * comes back from the server into SelPetDialog, and this activity is that dialog's callback. The
 * chosen pet is stored on BuyCardInfoRes, which is then sent as JSON to SubmitCardOrderActivity. A
 * RESULT_OK from that screen makes this one finish with RESULT_OK as well.
 */
package com.cn.altara.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.SelPetDialog;
import com.cn.altara.entity.BuyCardInfoRes;
import com.cn.altara.entity.MyPetListRes;
import com.cn.altara.entity.PetItem;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.utils.UriUtils;

import java.util.List;

public class BuyCardActivity extends BaseActivity implements OnCallBackListener<PetItem> {

    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.tv_name)
    TextView tvName;

    /**
     * Sub-type id taken from the "key_id" extra and sent with the card-info request; Bundle.getInt
     * gives 0 when the key is absent.
     */
    private int cardSubId;
    /**
     * Stays null until the card-info request succeeds. It also carries the chosen petId and
     * petName, and it is the whole payload handed to the order screen.
     */
    private BuyCardInfoRes buyCardInfoRes;
    /**
     * Built on the first pet-list response and reused after that, with each later response
     * swapping in the fresh list.
     */
    private SelPetDialog selPetDialog;

    @Override
    protected void initIntentData(Bundle bundle) {
        cardSubId = bundle.getInt("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The matching dismiss is in onFinish.
        loadingDialog.show();
        // Runs after onCreate has bound the views, so the success callback can fill the TextViews
        // directly.
        HttpManager.request(UriUtils.buyCardInfo(spManager.getUser().uuid, cardSubId), new HttpResponseListener<BuyCardInfoRes>() {
            @Override
            public void onSucceed(BuyCardInfoRes response) {
                buyCardInfoRes = response;
                tvName.setText(response.card.name);
                tvTitle.setText(response.card.title);
                tvNotice.setText(response.card.notice);
                // Shows the card's own price, formatted by MathUtil.formatPrice, behind a currency
                // sign.
                tvPrice.setText("￥" + MathUtil.formatPrice(response.card.price));
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /*弹出选宠*/
    private void showSelPetPop(List<PetItem> result) {
        if (selPetDialog == null) {
            selPetDialog = new SelPetDialog(this, result, this);
        } else {
            selPetDialog.setPetDatas(result);
        }
        selPetDialog.show();
    }

    /*获取我的宠物列表*/
    private void getMyPetList() {
        if (buyCardInfoRes == null) return; // the card info hasn't loaded: nothing to list pets for
        loadingDialog.show();
        // Asks for the user's pets that apply to the loaded card's id.
        HttpManager.request(UriUtils.buyCardPetList(spManager.getUser().uuid, buyCardInfoRes.card.id), new HttpResponseListener<MyPetListRes>() {
            @Override
            public void onSucceed(MyPetListRes response) {
                showSelPetPop(response.petList);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /*添加宠物*/
    @Override
    public void onCallBack(int requestCode, PetItem result) {
        // Only a non-null pet with a positive id counts as a choice. A null result or an id of 0
        // or below opens AddPetActivity instead.
        if (result != null && result.id > 0) {
            // buyCardInfoRes is non-null here because the dialog only opens from getMyPetList,
            // which returns early while it is null.
            buyCardInfoRes.petId = result.id;
            buyCardInfoRes.petName = result.name;
            tvPet.setText(result.name);
        } else {
            // 跳转添加宠物界面
            pageJumpHelper.goToOthers(AddPetActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used to open SubmitCardOrderActivity. Its OK result is passed
        // back to this screen's caller, and this screen closes.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @OnClick({R.id.tv_next, R.id.tv_pet})
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择宠物
            case R.id.tv_pet:
                // A logged-out user is sent to login instead of getting the pet list, since the
                // request needs the stored user's uuid.
                if (!spManager.isLogin()) {
                    pageJumpHelper.goToOthers(LoginActivity.class);
                } else {
                    getMyPetList();
                }
                break;
            case R.id.tv_next:
                // petId stays 0 until onCallBack stores a pet, so the user cannot go on without
                // choosing one (nor before the card info has loaded).
                if (buyCardInfoRes != null && buyCardInfoRes.petId > 0) {
                    Bundle bundle = new Bundle();
                    // The whole object, including the pet choice, is serialized to JSON under
                    // "key_data" for SubmitCardOrderActivity to parse back.
                    bundle.putString("key_data", JSON.toJSONString(buyCardInfoRes));
                    pageJumpHelper.goToOthersForResult(SubmitCardOrderActivity.class, bundle, 1002);
                } else {
                    ToastUtil.toast("还没有选择宠物哦~");
                }
                break;
            default:
        }
    }
}
