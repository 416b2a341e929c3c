/*
 * Paged list of one type of message, grouped by day. The type from the launch bundle picks the
 * title and is sent with each page request. getServerData fetches page mPageIndex, hands the page
 * total and items to the base list class, and ends load-more after the last page. Each day row
 * inflates one child view per message, and tapping a child jumps to the target that message names.
 * Finishing always reports RESULT_OK to the caller.
 */
package com.cn.altara.ui.msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.altara.R;
import com.cn.altara.custom.view.GrayLoadMoreView;
import com.cn.altara.entity.MsgDayInfo;
import com.cn.altara.entity.MsgDetail;
import com.cn.altara.entity.MsgListRes;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

public class MsgListActivity extends BaseListActivity<MsgDayInfo> {
    /**
     * 1 titles the screen for service reminders, and any other value titles it as system notices.
     */
    private int msgType;

    @Override
    protected void initIntentData(Bundle bundle) {
        msgType = bundle.getInt("key_type");
    }

    @Override
    protected BaseAdapter<MsgDayInfo> getAdapter() {
        return new MsgListAdapter();
    }

    @Override
    protected LoadMoreView initLoadMoreView() {
        return new GrayLoadMoreView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setCenterText(msgType == 1 ? "预约服务提醒" : "系统通知");
        // Pull-to-refresh is disabled, so pages arrive only through load-more.
        mSwipeRefreshLayout.setEnabled(false);
        // The empty layout is shown when no messages come back.
        mAdapter.setEmptyView(R.layout.layout_common_empty);
    }

    @Override
    protected void getServerData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.msgList(spManager.getUser().uuid, msgType, mPageIndex), new HttpResponseListener<MsgListRes>() {
            @Override
            public void onSucceed(MsgListRes result) {
                setTotalPages(result.pageTotal);
                addCurPageData(result.messageList);
                // E.g. with pageTotal 3, load-more ends once mPageIndex exceeds 3.
                if (mPageIndex > mTotalPages) mAdapter.loadMoreEnd();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        // Set on every finish, so MsgHomeActivity's onActivityResult always sees RESULT_OK when
        // the list closes.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    public class MsgListAdapter extends BaseAdapter<MsgDayInfo> {
        public MsgListAdapter() {
            super(R.layout.item_msg_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, MsgDayInfo item) {
            helper.setText(R.id.btv_time, item.date);
            LinearLayout llMsg = helper.getView(R.id.ll_msg);
            // Recycled rows still hold the previous day's message views, so those are removed
            // before the new ones are added.
            llMsg.removeAllViews();
            for (final MsgDetail msgDetail : item.messageList) {
                View contentView = View.inflate(mContext, R.layout.item_msg_list_content, null);
                TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
                TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
                tvTitle.setText(msgDetail.title);
                tvContent.setText(msgDetail.content);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // msgDetail is final, so each click listener keeps its own message's jump
                        // type and content.
                        PageJumpUtils.directJump(mContext, msgDetail.jumpType, msgDetail.jumpContent);
                    }
                });
                llMsg.addView(contentView);
            }
        }
    }
}
