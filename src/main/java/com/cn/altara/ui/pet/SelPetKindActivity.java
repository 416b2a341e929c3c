/*
 * Shows a list of pet kinds grouped under head letters and returns the tapped kind to the caller
 * as its result. getServerData loads all groups in one request, feeds them to PetKindsAdapter as a
 * single page, and enables the SideBar so that touching a letter scrolls to that group's row. Each
 * adapter row inflates one sub-view per pet in its group, and a tap on one of them ends the
 * activity with that pet in the result intent.
 */
package com.cn.altara.ui.pet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belrovio.adapter.BaseAdapter;
import com.cn.belrovio.base.BaseListActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.view.SideBar;
import com.cn.altara.R;
import com.cn.altara.entity.PetKindRes;
import com.cn.altara.utils.UriUtils;

public class SelPetKindActivity extends BaseListActivity<PetKindRes.PetKindsItem> {

    /**
     * Each adapter position is one head-letter group, so SideBar scrolling works in group
     * positions rather than individual pets.
     */
    private RecyclerView rvPetKinds;
    private PetKindsAdapter petKindsAdapter;
    private SideBar sideBar;
    private TextView tvDialogHeader;

    @Override
    public PetKindsAdapter getAdapter() {
        // The instance is kept in a field because onCreate attaches this same adapter to the
        // RecyclerView.
        petKindsAdapter = new PetKindsAdapter();
        return petKindsAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_pet_kind);
        mSwipeRefreshLayout.setEnabled(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rvPetKinds = (RecyclerView) findViewById(R.id.recycler_view);
        rvPetKinds.setLayoutManager(new LinearLayoutManager(this));
        // petKindsAdapter is assigned only in getAdapter, so this relies on that method having run
        // before this line.
        rvPetKinds.setAdapter(petKindsAdapter);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        tvDialogHeader = (TextView) findViewById(R.id.tv_header_dialog);
        sideBar.setTextView(tvDialogHeader);
    }

    @Override
    protected void getServerData() {
        loadingDialog.show();
        HttpManager.request(UriUtils.getPetKinds(), new HttpResponseListener<PetKindRes>() {
            @Override
            public void onSucceed(final PetKindRes result) {
                // A total of one page, since the whole list comes back in one response.
                setTotalPages(1);
                addCurPageData(result.headLetterList);
                if (result.headLetter != null && result.headLetter.size() > 0) {
                    // The array holds one slot per letter plus a '#' at each end, so ["a", "b"]
                    // becomes ['#', 'A', 'B', '#'].
                    char[] headChars = new char[result.headLetter.size() + 2];
                    int i = 0;
                    headChars[i] = '#';
                    for (String s : result.headLetter) {
                        // Only the first character of each letter string is kept, upper-cased,
                        // shifted one slot right to leave room for the leading '#'.
                        headChars[i + 1] = s.toUpperCase().charAt(0);
                        i++;
                    }
                    headChars[result.headLetter.size() + 1] = '#';
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            LogUtils.e("s: " + s + ", index: " + result.headLetter.indexOf(s));
                            // Letters not in headLetter, such as '#', give -1 and do nothing. A
                            // found index is used directly as a row position, so headLetter must
                            // list its letters in the same order as the groups in headLetterList.
                            if (result.headLetter.indexOf(s) >= 0) {
                                rvPetKinds.getLayoutManager().scrollToPosition(result.headLetter.indexOf(s));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Binds one head-letter group per row: a header showing the letter, then a vertical list of
     * that group's pets.
     */
    public class PetKindsAdapter extends BaseAdapter<PetKindRes.PetKindsItem> {

        public PetKindsAdapter() {
            super(R.layout.item_sel_pet_kind);
        }

        @Override
        protected void convert(BaseViewHolder helper, final PetKindRes.PetKindsItem item) {
            TextView tvHeader = helper.getView(R.id.tv_header);
            tvHeader.setText(item.headLetter);
            LinearLayout llPetKinds = helper.getView(R.id.ll_pet_kind);
            // Rows are recycled, so sub-views left from the previous group are removed before the
            // current group's pets are added.
            llPetKinds.removeAllViews();

            for (int i = 0; i < item.petList.size(); i++) {
                View view = View.inflate(mContext, R.layout.item_sel_pet_kind_content, null);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);

                imageLoader.displayImage(mContext, item.petList.get(i).icon, ivIcon);
                tvName.setText(item.petList.get(i).name);

                View viewDivider = view.findViewById(R.id.view_divider);
                // The divider is hidden only under the last pet, so a group of 3 shows dividers
                // after pets 0 and 1.
                viewDivider.setVisibility(i == item.petList.size() - 1 ? View.GONE : View.VISIBLE);
                // The anonymous click listener needs a final copy of the loop index to pick the
                // tapped pet.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent data = new Intent();
                        // The caller reads the chosen pet under "key_data" with RESULT_OK. Closing
                        // with the close icon sets no result.
                        data.putExtra("key_data", item.petList.get(finalI));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });

                llPetKinds.addView(view);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation is applied on every exit path, both the close icon and a
        // selection.
        overridePendingTransition(R.anim.null_anim, R.anim.push_bottom_out);
    }
}
