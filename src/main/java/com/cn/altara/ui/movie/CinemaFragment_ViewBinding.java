/*
 * Links CinemaFragment's view fields to views found by id in its inflated layout, and later clears
 * them. The constructor looks up each id and casts the view to its field's type. unbind nulls
 * every field along with the stored target, so a second call throws IllegalStateException.
 */
package com.cn.altara.ui.movie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cn.belrovio.view.ClipViewPager;
import com.cn.belrovio.view.banner.ImageBanner;
import com.cn.altara.R;

public class CinemaFragment_ViewBinding implements Unbinder {
  private CinemaFragment target;

  @UiThread
  public CinemaFragment_ViewBinding(CinemaFragment target, View source) {
    this.target = target;

    // Each lookup needs a view of the given class under that id; the quoted field name identifies
    // the field in the error when there is none.
    target.imageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'imageBanner'", ImageBanner.class);
    target.clipViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'clipViewPager'", ClipViewPager.class);
    target.llViewPager = Utils.findRequiredViewAsType(source, R.id.ll_view_pager, "field 'llViewPager'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvDays = Utils.findRequiredViewAsType(source, R.id.ll_dates, "field 'rvDays'", RecyclerView.class);
    target.rvPlayTimes = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rvPlayTimes'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CinemaFragment target = this.target;
    // The target is nulled right after this check, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageBanner = null;
    target.clipViewPager = null;
    target.llViewPager = null;
    target.tvName = null;
    target.tvTitle = null;
    target.rvDays = null;
    target.rvPlayTimes = null;
  }
}
