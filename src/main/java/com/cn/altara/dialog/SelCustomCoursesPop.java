/*
 * Popup for picking one or more course-content tags and returning their ids as one comma-separated
 * string. The constructor builds a TagFlowLayout from the items. Each tag tap adds or removes that
 * item's id in curContentIds and switches the next button on or off. onClick joins the list,
 * passes it to the callback with code 1 and dismisses. The ids keep the order in which the tags
 * were checked.
 */
package com.cn.altara.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.base.BasePopupWindow;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.view.flowlayout.FlowLayout;
import com.cn.belrovio.view.flowlayout.TagAdapter;
import com.cn.belrovio.view.flowlayout.TagFlowLayout;
import com.cn.belrovio.view.flowlayout.TagView;
import com.cn.altara.R;
import com.cn.altara.entity.TrainContentItem;

import java.util.ArrayList;
import java.util.List;

public class SelCustomCoursesPop extends BasePopupWindow {

    private OnCallBackListener<String> onCallBackListener;
    /**
     * Ids of the checked tags in check order; written by the tag listener and read by onClick.
     */
    private List<String> curContentIds = new ArrayList<>();

    public SelCustomCoursesPop(BaseActivity context, View parentView, List<TrainContentItem> contentItemList,
                               OnCallBackListener<String> onCallBackListener) {
        super(context, parentView);
        this.onCallBackListener = onCallBackListener;
        setDismissView(R.id.iv_close);
        setOnClickListener(R.id.btv_next, this);

        TagFlowLayout tagFlowLayout = findView(R.id.flowlayout);
        TextView btvNext = findView(R.id.btv_next);

        // A single LayoutParams object with 8, 6, 8 and 0 dp margins is applied to every tag view
        // the adapter creates.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dip2px(8), DensityUtil.dip2px(6), DensityUtil.dip2px(8), 0);
        TagAdapter<TrainContentItem> tagAdapter = new TagAdapter<TrainContentItem>(contentItemList) {
            @Override
            public View getView(FlowLayout parent, int position, TrainContentItem item) {
                View view = View.inflate(mContext, R.layout.item_sel_custom_courses, null);
                view.setLayoutParams(layoutParams);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(item.name);
                return view;
            }
        };
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(TagView tagView, View view, int position, FlowLayout parent) {
                // Follows the checked state the TagView reports, mirroring it onto the icon and
                // name views and into the id list.
                if (tagView.isChecked()) {
                    view.findViewById(R.id.iv_icon).setSelected(true);
                    view.findViewById(R.id.tv_name).setSelected(true);
                    curContentIds.add(contentItemList.get(position).id);
                    if (curContentIds.size() > 0) {
                        btvNext.setEnabled(true);
                    }
                } else {
                    view.findViewById(R.id.iv_icon).setSelected(false);
                    view.findViewById(R.id.tv_name).setSelected(false);
                    // With a String argument this calls remove(Object), dropping the first equal
                    // id rather than an index.
                    curContentIds.remove(contentItemList.get(position).id);
                    // Next is disabled once the last checked tag is cleared and enabled again by
                    // the next check.
                    if (curContentIds.size() == 0) {
                        btvNext.setEnabled(false);
                    }
                }
                return false;
            }
        });
        tagFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public int createPopupLayout() {
        return R.layout.pop_sel_custom_courses;
    }

    @Override
    public int getPopHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btv_next:
                // Besides the toast, this guard keeps the substring below from getting an end
                // index of -1 on an empty list.
                if (curContentIds.size() == 0) {
                    ToastUtil.toast("还没有选择课程内容哦~");
                } else {
                    String contentIds = "";
                    for (String contentId : curContentIds) {
                        contentIds += contentId + ",";
                    }
                    // Drops the trailing comma; e.g. ids 4 and 9 build "4,9," and become "4,9".
                    contentIds = contentIds.substring(0, contentIds.length() - 1);

                    // With no callback the popup still dismisses, so the selection is simply
                    // discarded.
                    if (onCallBackListener != null) {
                        onCallBackListener.onCallBack(1, contentIds);
                    }
                    dismiss();
                }
                break;
        }
    }
}
