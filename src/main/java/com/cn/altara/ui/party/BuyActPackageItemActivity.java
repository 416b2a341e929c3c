/*
 * Buys a quantity of places in one package item. onPostCreate fetches the item using the id from
 * the Bundle, and fillActInfo shows its names and price. The quantity can then be changed up to
 * leftCount, with the price showing quantity times unit price. The whole response is passed on as
 * JSON to SubmitActPackageItemOrderActivity, and a RESULT_OK for request 1002 is passed back to
 * this screen's caller.
 */
package com.cn.altara.ui.party;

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
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.entity.BuyActPackageItemRes;
import com.cn.altara.utils.UriUtils;

public class BuyActPackageItemActivity extends BaseActivity {

    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_act_name)
    TextView tvActName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.iv_sub)
    ImageView ivSub;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.iv_add)
    ImageView ivAdd;

    private String packageItemId;
    private BuyActPackageItemRes actPackageItem;

    @Override
    protected void initIntentData(Bundle bundle) {
        // The id is read as a String and used only to build the request URI.
        packageItemId = bundle.getString("key_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_act_package_item);
        ButterKnife.bind(this);
        // Minus starts disabled because the quantity starts at 1.
        ivSub.setEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The request is sent from onPostCreate, after onCreate has bound the views, so
        // fillActInfo can write to them.
        loadingDialog.show();
        HttpManager.request(UriUtils.buyActPackageItemInfo(packageItemId), new HttpResponseListener<BuyActPackageItemRes>() {
            @Override
            public void onSucceed(BuyActPackageItemRes response) {
                // The response is stored before filling the views, and onClick ignores taps until
                // this field is set.
                actPackageItem = response;
                fillActInfo();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private int curCount = 1;

    private void fillActInfo() {
        if (actPackageItem != null) {
            tvActName.setText(actPackageItem.partyPackage.partyName);
            tvName.setText(actPackageItem.partyPackage.name);
            tvTitle.setText(actPackageItem.partyPackage.title);
            // Shows the unit price, which matches the starting quantity of 1.
            tvPrice.setText("￥" + actPackageItem.partyPackage.price);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1002) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @OnClick({R.id.iv_sub, R.id.iv_add, R.id.tv_next})
    public void onClick(View view) {
        // Package info not loaded yet
        if (actPackageItem == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_next:
                // The chosen quantity is stored in partyPackage before serialising, so it travels
                // inside the JSON string.
                actPackageItem.partyPackage.curCount = curCount;
                Bundle bundle = new Bundle();
                bundle.putString("key_data", JSON.toJSONString(actPackageItem));
                pageJumpHelper.goToOthersForResult(SubmitActPackageItemOrderActivity.class, bundle,1002);
                break;
            case R.id.iv_sub:
                if (curCount > 1) {
                    tvNumber.setText(--curCount + "");
                    // With a unit price of 50, going from 3 down to 2 shows formatPrice(100).
                    tvPrice.setText("￥" + MathUtil.formatPrice(curCount * actPackageItem.partyPackage.price));
                }
                if (curCount == 1) {
                    ivSub.setEnabled(false);
                }
                break;
            case R.id.iv_add:
                // leftCount caps the quantity. With a leftCount of 2, the count goes 1 to 2, and
                // the next tap only shows the remaining-places toast.
                if (curCount < actPackageItem.partyPackage.leftCount) {
                    tvNumber.setText(++curCount + "");
                    tvPrice.setText("￥" + MathUtil.formatPrice(curCount * actPackageItem.partyPackage.price));
                } else {
                    ToastUtil.toast("仅剩" + actPackageItem.partyPackage.leftCount + "名额");
                }
                // Minus is re-enabled as soon as the quantity is above 1.
                ivSub.setEnabled(curCount > 1);
                break;
        }
    }
}
