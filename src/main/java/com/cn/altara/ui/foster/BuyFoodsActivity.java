/*
 * Takes a food id and an order code from the intent bundle, fetches that food's info for the
 * current user, and lets the user pick a count, one or more pets and a remark. The count moves
 * between 1 and the food's leftCount, and the shown total is the count times the unit price. Next
 * writes the choices into the fetched response object and sends it as JSON to SubmitFoodsActivity.
 * When that screen returns RESULT_OK, this one closes with RESULT_OK too.
 */
package com.cn.altara.ui.foster;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.cn.altara.dialog.SelMultiPetDialog;
import com.cn.altara.entity.BuyFoodsInfoRes;
import com.cn.altara.utils.UriUtils;

public class BuyFoodsActivity extends BaseActivity implements OnCallBackListener<String[]>
{
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_count_price)
    TextView tvPrice;
    @BindView(R.id.iv_sub)
    ImageView ivSub;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.et_remark)
    EditText etRemark;

    private BuyFoodsInfoRes buyFoodsInfo;
    /**
     * Starts at 1, the lowest count the minus button allows.
     */
    private int curCount = 1;
    /**
     * Comma-free ids as handed back by the pet dialog in result[0]; it stays null until a pet is
     * chosen, which keeps next from going on.
     */
    private String curSelPetIds;
    private int foodsId;
    private String orderCode;
    private SelMultiPetDialog selPetDialog;

    @Override
    protected void initIntentData(Bundle bundle)
    {
        foodsId = bundle.getInt("key_id");
        // Defaults to "" when absent; it goes into the request URL and later into fosterOrderCode.
        orderCode = bundle.getString("key_data", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_foods);
        ButterKnife.bind(this);
        // The count starts at 1, so minus is off until plus raises it.
        ivSub.setEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        loadingDialog.show();
        // buyFoodsInfo is set only when this request succeeds. The plus, pet and next handlers
        // read it, and do nothing until it is set.
        HttpManager.request(UriUtils.buyFoods(spManager.getUser().uuid, foodsId, orderCode), new HttpResponseListener<BuyFoodsInfoRes>()
        {
            @Override public void onSucceed(BuyFoodsInfoRes response)
            {
                buyFoodsInfo = response;
                fillData();
            }

            @Override public void onFinish()
            {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillData()
    {
        tvName.setText(buyFoodsInfo.foodFood.name);
        tvTime.setText(buyFoodsInfo.foodFood.foodTime);
        // This shows a single unit price, which matches curCount because plus and minus do nothing
        // before the info arrives.
        tvPrice.setText("￥" + MathUtil.formatPrice(buyFoodsInfo.foodFood.price));
    }

    /**
     * Code 1 is a selection: result[0] holds the ids and result[1] the names shown to the user.
     * Both are copied into buyFoodsInfo so they travel to the submit screen, and other codes are
     * ignored. The dialog only exists after the info has come, so buyFoodsInfo is set here.
     */
    @Override public void onCallBack(int code, String[] result)
    {
        if (code == 1)
        {
            curSelPetIds = result[0];
            tvPet.setText(result[1]);
            buyFoodsInfo.curPetIds = curSelPetIds;
            buyFoodsInfo.curPetNames = result[1];
        }
    }

    @Override
    @OnClick({R.id.iv_sub, R.id.iv_add, R.id.tv_pet, R.id.tv_next}) public void onClick(View view)
    {
        // Nothing to count, choose or send until the food info has come.
        if (buyFoodsInfo == null) return;
        switch (view.getId())
        {
            case R.id.iv_sub:
                // For example, 3 becomes 2 and the price becomes 2 times the unit price; at 1
                // nothing changes.
                if (curCount > 1)
                {
                    tvNumber.setText(--curCount + "");
                    tvPrice.setText("￥" + MathUtil.formatPrice(curCount * buyFoodsInfo.foodFood.price));
                }
                // This runs even when no step was taken, so minus ends up disabled whenever the
                // count is at 1.
                if (curCount == 1)
                {
                    ivSub.setEnabled(false);
                }
                break;
            case R.id.iv_add:
                // For example, with leftCount 5 and count 5, nothing is added and the toast shows
                // the remaining 5. With leftCount 0 or below, the count stays at 1.
                if (curCount < buyFoodsInfo.foodFood.leftCount)
                {
                    tvNumber.setText(++curCount + "");
                    tvPrice.setText("￥" + MathUtil.formatPrice(curCount * buyFoodsInfo.foodFood.price));
                }
                else
                {
                    ToastUtil.toast("仅剩" + buyFoodsInfo.foodFood.leftCount + "份额");
                }
                // Minus turns back on as soon as the count passes 1.
                ivSub.setEnabled(curCount > 1);

                break;
            case R.id.tv_pet:
                if (selPetDialog == null)
                {
                    // The dialog is built once, with the pet list of the first response, and then
                    // reused.
                    selPetDialog = new SelMultiPetDialog(this, buyFoodsInfo.petList, false, this);
                }
                // The current ids are passed so the dialog can open with the earlier choice.
                selPetDialog.show(curSelPetIds);
                break;

            case R.id.tv_next:
                if (TextUtils.isEmpty(curSelPetIds))
                {
                    ToastUtil.toast("还没有选择宠物哦~");
                    return;
                }
                buyFoodsInfo.curCount = curCount;
                buyFoodsInfo.fosterOrderCode = orderCode;
                // The remark is set only when the field is non-empty, and cleared when it is empty
                // again. A remark of only spaces is stored as "" after trim.
                if (!TextUtils.isEmpty(etRemark.getText()))
                {
                    buyFoodsInfo.curRemark = etRemark.getText().toString().trim();
                }
                else
                {
                    buyFoodsInfo.curRemark = null;
                }

                Bundle bundle = new Bundle();
                bundle.putString("key_data", JSON.toJSONString(buyFoodsInfo));
                // Request code 1002 is the one checked in onActivityResult.
                pageJumpHelper.goToOthersForResult(SubmitFoodsActivity.class, bundle, 1002);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success from the submit screen closes this one; the result goes up to the screen
        // that opened it.
        if (resultCode == RESULT_OK && requestCode == 1002)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

}
