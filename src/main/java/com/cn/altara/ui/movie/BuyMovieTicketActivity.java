/*
 * Lets the user choose how many seats to buy for one showing, whose id arrives as "key_id" in the
 * intent bundle. After creation, one request loads the ticket info and fills in the name, time,
 * notice and prices. The plus and minus buttons then keep curSelCount between 1 and leftCount and
 * redraw the total and the struck-through original price each time. Next writes the play id and
 * the count into the loaded response and passes it to SubmitMovieOrderActivity with request code
 * 1002. A RESULT_OK from that screen closes this one with RESULT_OK as well.
 */
package com.cn.altara.ui.movie;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.entity.BuyMovieTicketRes;
import com.cn.altara.utils.UriUtils;

public class BuyMovieTicketActivity extends BaseActivity {

    @BindView(R.id.iv_head_image)
    ImageView ivHeadImage;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.iv_sub_seat)
    ImageView ivSubSeat;
    @BindView(R.id.tv_seat_number)
    TextView tvSeatNumber;
    @BindView(R.id.iv_add_seat)
    ImageView ivAddSeat;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_price_ori)
    TextView tvOriPrice;
    @BindView(R.id.tv_next)
    TextView tvNext;

    /**
     * Id of the showing from the intent; it is sent with the info request and copied into the
     * response before Next.
     */
    private int moviePlayId;
    /**
     * Starts from the intent's "key_image" and is replaced by the loaded headPic once the info
     * request succeeds.
     */
    private String movieHeadImage;
    /**
     * Seat count chosen so far; it starts at 1, which is why the minus button starts disabled.
     */
    private int curSelCount = 1;
    /**
     * Stays null until the info request succeeds; onClick ignores every click while it is null.
     */
    private BuyMovieTicketRes buyMovieTicketRes;

    @Override
    protected void initIntentData(Bundle bundle) {
        moviePlayId = bundle.getInt("key_id");
        movieHeadImage = bundle.getString("key_image");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_movie_ticket);

        ButterKnife.bind(this);

        // The count starts at 1, the lowest value allowed, so minus is off until plus raises it.
        ivSubSeat.setEnabled(false);
        // setFlags replaces all of the paint's flags, so the original price is drawn struck
        // through and anti-aliased.
        tvOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The request is sent only after onCreate has bound the views that its success handler
        // fills in.
        getBuyInfo();
    }

    /**
     * 获取购买电影票信息
     */
    private void getBuyInfo() {
        // The dialog is dismissed in onFinish, not in onSucceed.
        loadingDialog.show();
        HttpManager.request(UriUtils.buyMovieTicketInfo(moviePlayId), new HttpResponseListener<BuyMovieTicketRes>() {
            @Override
            public void onSucceed(BuyMovieTicketRes response) {
                buyMovieTicketRes = response;
                movieHeadImage = response.headPic;
                imageLoader.displayImage(getThisActivity(), response.headPic, ivHeadImage);
                tvName.setText(response.name);
                tvTime.setText(response.time);
                tvNotice.setText(response.notice);
                // The first text is for one seat; later totals are built in onClick from
                // curSelCount times the unit price.
                tvPrice.setText("1座 ￥" + MathUtil.formatPrice(response.price));

                // The original price is shown only when it is higher than the selling price;
                // otherwise the text is cleared, so no struck-through price appears.
                if (response.originalPrice > response.price) {
                    tvOriPrice.setText("￥" + MathUtil.formatPrice(response.originalPrice));
                } else {
                    tvOriPrice.setText(null);
                }

                // When nothing is left, Next is relabelled and disabled; onClick also checks
                // leftCount before moving on.
                if (response.leftCount <= 0) {
                    tvNext.setText("已售空");
                    tvNext.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.tv_next, R.id.iv_sub_seat, R.id.iv_add_seat})
    public void onClick(View v) {
        if (buyMovieTicketRes != null) {
            switch (v.getId()) {
                case R.id.tv_next:
                    // The selection is written into the response itself, which is Serializable, so
                    // one object carries both the server data and the chosen count to the order
                    // screen.
                    if (buyMovieTicketRes.leftCount > 0) {
                        buyMovieTicketRes.moviePlayId = moviePlayId;
                        buyMovieTicketRes.curSelCount = curSelCount;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_data", buyMovieTicketRes);
                        pageJumpHelper.goToOthersForResult(SubmitMovieOrderActivity.class, bundle, 1002);
                    }
                    break;
                case R.id.iv_sub_seat:
                    // Decrements only above 1: from 3 it shows 2, and at 1 nothing changes.
                    if (curSelCount > 1) {
                        tvSeatNumber.setText("" + (--curSelCount));
                    }

                    if (curSelCount == 1) {
                        ivSubSeat.setEnabled(false);
                    }

                    // Total is count times unit price: with price 35 and 2 seats, 70 is formatted
                    // after the seat count.
                    tvPrice.setText(curSelCount + "座 ￥" + MathUtil.formatPrice(curSelCount * buyMovieTicketRes.price));

                    if (buyMovieTicketRes.originalPrice > buyMovieTicketRes.price) {
                        tvOriPrice.setText("￥" + MathUtil.formatPrice(curSelCount * buyMovieTicketRes.originalPrice));
                    } else {
                        tvOriPrice.setText(null);
                    }
                    break;
                case R.id.iv_add_seat:
                    // The count can rise only to leftCount: with leftCount 4 and 4 already chosen,
                    // the toast reports 4 seats left and nothing changes.
                    if (curSelCount < buyMovieTicketRes.leftCount) {
                        tvSeatNumber.setText("" + (++curSelCount));
                        tvPrice.setText(curSelCount + "座 ￥" + MathUtil.formatPrice(curSelCount * buyMovieTicketRes.price));

                        if (buyMovieTicketRes.originalPrice > buyMovieTicketRes.price) {
                            tvOriPrice.setText("￥" + MathUtil.formatPrice(curSelCount * buyMovieTicketRes.originalPrice));
                        } else {
                            tvOriPrice.setText(null);
                        }
                    } else {
                        ToastUtil.toast("仅剩" + buyMovieTicketRes.leftCount + "个座位");
                    }
                    // Re-enables minus once the count is above 1, after plus has either raised the
                    // count or been refused.
                    ivSubSeat.setEnabled(curSelCount > 1);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the code used when the order screen was started, so only its success closes this
        // screen and passes RESULT_OK back.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
