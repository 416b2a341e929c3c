/*
 * Builds the dog-training home tab: it sets the host title, requests the home data, then turns
 * each non-empty section into a view added to llRoot and wires the banner. Sections of type 1
 * become horizontal teacher lists whose taps open a teacher info popup. Every other type becomes a
 * vertical stack of course cards. Tapping a card opens TrainCourseDetailActivity with the class id
 * under "key_id", the key that activity reads in initIntentData.
 */
package com.cn.altara.ui.train;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseFragment;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.MathUtil;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.belrovio.view.banner.OnBannerListener;
import com.cn.altara.R;
import com.cn.altara.dialog.TrainTeacherInfoPop;
import com.cn.altara.entity.TrainCourseItem;
import com.cn.altara.entity.TrainCourseItemContent;
import com.cn.altara.entity.TrainDogHomeRes;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.utils.BannerUtils;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;

import java.util.List;

public class TrainDogFragment extends BaseFragment {
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_dog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) baseActivity).setTitle("训犬");
        loadingDialog.show();
        HttpManager.request(UriUtils.trainDogHomeData(), new HttpResponseListener<TrainDogHomeRes>() {
            @Override
            public void onSucceed(final TrainDogHomeRes response) {
                fillData(response.homeList);
                // The banner images come from response.bannerList, and the click handler uses the
                // clicked position directly as an index into that same list to get the jump type
                // and content.
                banner.setImages(BannerUtils.getImageUrls(response.bannerList)).start();
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        PageJumpUtils.directJump(baseActivity, response.bannerList.get(position).type,
                                response.bannerList.get(position).content);
                    }
                });
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Bound by ButterKnife.bind in onCreateView, and also used as the anchor view for teacher
     * popups.
     */
    @BindView(R.id.banner)
    ImageBanner banner;

    private void fillData(List<TrainCourseItem> courseList) {
        // Old sections are cleared first, so rebuilding does not duplicate them.
        llRoot.removeAllViews();
        View itemView;
        TextView tvTitle;
        LinearLayout llCourse;
        for (TrainCourseItem trainCourseItem : courseList) {
            // A section with a null or empty content list is skipped entirely, title included.
            if (trainCourseItem.contentList == null || trainCourseItem.contentList.size() == 0)
                continue;
            // Type 1 marks a teacher section and any other value a course section.
            if (trainCourseItem.type == 1) {
                itemView = View.inflate(baseActivity, R.layout.item_train_teacher, null);
                tvTitle = itemView.findViewById(R.id.tv_title);
                RecyclerView rvTeachers = itemView.findViewById(R.id.rv_teachers);
                rvTeachers.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
                tvTitle.setText(trainCourseItem.name);
                TrainTeachersAdapter teachersAdapter = new TrainTeachersAdapter(trainCourseItem.contentList);
                teachersAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped position indexes this section's own contentList, the same
                        // list the adapter displays.
                        new TrainTeacherInfoPop(baseActivity, banner, trainCourseItem.contentList.get(position)).show();
                    }
                });
                rvTeachers.setAdapter(teachersAdapter);
            } else {
                itemView = View.inflate(baseActivity, R.layout.item_train_course, null);
                tvTitle = itemView.findViewById(R.id.tv_title);
                llCourse = itemView.findViewById(R.id.ll_courses);
                // Clears any children the inflated course layout already holds, so the container
                // shows only this section's cards.
                llCourse.removeAllViews();
                tvTitle.setText(trainCourseItem.name);
                for (final TrainCourseItemContent courseItemContent : trainCourseItem.contentList) {
                    View itemContentView = View.inflate(baseActivity, R.layout.item_train_course_content, null);
                    ImageView ivCourseBg = itemContentView.findViewById(R.id.iv_bg_course);
                    TextView tvCourseName = itemContentView.findViewById(R.id.tv_course_name);
                    TextView tvCoursePrice = itemContentView.findViewById(R.id.tv_course_price);
                    TextView tvCourseIntro = itemContentView.findViewById(R.id.tv_course_intro);
                    itemContentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The class id is sent under "key_id", which TrainCourseDetailActivity
                            // reads as its course id.
                            bundle.putInt("key_id", courseItemContent.classId);
                            pageJumpHelper.goToOthers(TrainCourseDetailActivity.class, bundle);
                        }
                    });
                    imageLoader.displayImage(baseActivity, courseItemContent.classHeadPic, ivCourseBg);
                    tvCourseName.setText(courseItemContent.className);
                    // The price is passed through MathUtil.formatPrice and prefixed with a
                    // full-width yen sign.
                    tvCoursePrice.setText("￥" + MathUtil.formatPrice(courseItemContent.classPrice));
                    tvCourseIntro.setText(courseItemContent.classBriefContent);
                    llCourse.addView(itemContentView);
                }
            }
            llRoot.addView(itemView);
        }
    }

    /**
     * Binds a teacher's head picture, name and title into each horizontal card.
     */
    class TrainTeachersAdapter extends BaseAdapter<TrainCourseItemContent> {

        public TrainTeachersAdapter(List<TrainCourseItemContent> contentList) {
            super(R.layout.item_train_teacher_content, contentList);
        }

        @Override
        protected void convert(BaseViewHolder helper, TrainCourseItemContent item) {
            // Margins are reset on every bind because recycled views can arrive with another
            // position's margins; both branches set all four sides. Only the first card gets an
            // 18dp left margin, and every card gets an 18dp right margin. Three cards therefore
            // lay out as 18dp, A, 18dp, B, 18dp, C, 18dp, with the same spacing at both edges and
            // between cards.
            int curPos = helper.getLayoutPosition();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
            if (curPos == 0)
                layoutParams.setMargins(DensityUtil.dip2px(18), DensityUtil.dip2px(8), DensityUtil.dip2px(18), DensityUtil.dip2px(6));
            else
                layoutParams.setMargins(0, DensityUtil.dip2px(8), DensityUtil.dip2px(18), DensityUtil.dip2px(6));
            ImageView ivIcon = helper.getView(R.id.iv_icon_teacher);
            imageLoader.displayImage(mContext, item.teacherHeadPic, ivIcon);
            helper.setText(R.id.tv_name_teacher, item.teacherName);
            helper.setText(R.id.tv_intro_teacher, item.teacherTitle);
        }
    }
}
