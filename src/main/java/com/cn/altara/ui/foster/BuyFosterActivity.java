/*
 * Reads the stay's start and end times, pet id and house id from the bundle, fetches the foster
 * service data, and shows the house, dates, pet and any add-on services as tick rows. Each tick
 * adds or removes the service in curSelServices and recomputes the total. The sum and the joined
 * ids are written back into the response object. Next sends that object as JSON to
 * SubmitFosterActivity, and the price row opens a breakdown dialog built from the same object. A
 * RESULT_OK from the submit screen closes this one with RESULT_OK.
 */
package com.cn.altara.ui.foster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.FosterPriceInfoDialog;
import com.cn.altara.entity.FosterServicesItem;
import com.cn.altara.entity.FosterServicesRes;
import com.cn.altara.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyFosterActivity extends BaseActivity
{
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pet)
    TextView tvPet;
    @BindView(R.id.tv_custom_service)
    TextView tvCustomService;
    @BindView(R.id.ll_custom_service)
    LinearLayout llCustomService;
    @BindView(R.id.tv_count_price)
    TextView tvCountPrice;
    @BindView(R.id.tv_count_price_custom)
    TextView tvCountPriceCustom;

    private long startTime;
    private long endTime;
    private String curSelPetIds;
    /**
     * Holds the ticked services in tick order; it starts empty so the first price shows no
     * add-ons.
     */
    private List<FosterServicesItem> curSelServices = new ArrayList<>();
    private int houseId;
    /**
     * Set in fillData when the request succeeds; setCountPrice stores the chosen services on it,
     * and next and the price dialog both pass it on.
     */
    private FosterServicesRes response;

    @Override
    protected void initIntentData(Bundle bundle)
    {
        startTime = bundle.getLong("startTime");
        endTime = bundle.getLong("endTime");
        curSelPetIds = bundle.getString("petId");
        houseId = bundle.getInt("houseId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_foster);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        loadingDialog.show();
        HttpManager.request(UriUtils.fosterServicesData(startTime, endTime, curSelPetIds, houseId), new HttpResponseListener<FosterServicesRes>()
        {
            @Override public void onSucceed(FosterServicesRes response)
            {
                fillData(response);
            }

            @Override public void onFinish()
            {
                loadingDialog.dismiss();
            }
        });
    }

    private void fillData(FosterServicesRes response)
    {
        this.response = response;
        tvName.setText(response.houseName);
        tvTime.setText(response.dateBegin + "-" + response.dateEnd);
        tvPet.setText(response.petName);

        // With no add-on services, the title and the container are hidden instead of left empty.
        if (response.addServiceList != null && response.addServiceList.size() != 0)
        {
            // Old rows are cleared first so the list is not doubled.
            llCustomService.removeAllViews();
            for (final FosterServicesItem servicesItem : response.addServiceList)
            {
                View itemView = View.inflate(this, R.layout.item_foster_custom_service, null);
                TextView tvServiceName = (TextView) itemView.findViewById(R.id.tv_service_name);
                TextView tvServicePrice = (TextView) itemView.findViewById(R.id.tv_service_price);
                ImageView ivService = (ImageView) itemView.findViewById(R.id.iv_services);
                // Rows start unticked to match the empty curSelServices.
                ivService.setSelected(false);
                ivService.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The same item reference that was added is the one removed, so untick
                        // undoes tick.
                        v.setSelected(!v.isSelected());
                        if (v.isSelected())
                        {
                            curSelServices.add(servicesItem);
                        }
                        else
                        {
                            curSelServices.remove(servicesItem);
                        }

                        setCountPrice();

                    }
                });
                // Tapping the rest of the row only shows the service intro; it does not tick the
                // service.
                itemView.findViewById(R.id.ll_service).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        new CommonMsgDialog(getThisActivity(), servicesItem.intro).show();
                    }
                });
                tvServiceName.setText(servicesItem.name);
                tvServicePrice.setText("￥" + MathUtil.formatPrice(servicesItem.price));
                llCustomService.addView(itemView);
            }
        }
        else
        {
            tvCustomService.setVisibility(View.GONE);
            llCustomService.setVisibility(View.GONE);
        }

        // This is the first total, before any tick.
        setCountPrice();
    }

    private void setCountPrice()
    {
        // For example, ticked ids 3 and 7 at prices 20 and 15 give "3,7," with the last comma cut
        // to "3,7", and a sum of 35. With nothing ticked, the ids stay "" and the sum stays 0.
        float countServicePrice = 0;
        String serviceIds = "";
        if (curSelServices.size() > 0)
        {
            tvCountPriceCustom.setVisibility(View.VISIBLE);
            for (FosterServicesItem servicesItem : curSelServices)
            {
                countServicePrice += servicesItem.price;
                serviceIds += servicesItem.id + ",";
            }
            serviceIds = serviceIds.substring(0, serviceIds.length() - 1);
        }
        else
        {
            tvCountPriceCustom.setVisibility(View.GONE);
        }

        // Stored on the response so the JSON for the submit screen and the price dialog carry the
        // add-ons.
        response.curSelServicePrice = countServicePrice;
        response.curSelServiceIds = serviceIds;
        // Nights are the stay's length in seconds (each time divided by 1000) over 86400. For
        // example, a gap of 172800 s reads as 2 nights. The total is the response price plus the
        // add-on sum.
        tvCountPrice.setText((response.endTime / 1000 - response.beginTime / 1000) / 86400 + "晚" + " ￥" + MathUtil.formatPrice(response.price + countServicePrice));
    }

    @Override
    @OnClick({ R.id.tv_next, R.id.rl_price })
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_next:
                Bundle bundle = new Bundle();
                bundle.putString("key_data", JSON.toJSONString(response));
                // Request code 1002 is matched in onActivityResult.
                pageJumpHelper.goToOthersForResult(SubmitFosterActivity.class, bundle, 1002);
                break;
            case R.id.rl_price:
                new FosterPriceInfoDialog(this, response).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success from the submit screen closes this one and passes RESULT_OK up.
        if (resultCode == RESULT_OK && requestCode == 1002)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
