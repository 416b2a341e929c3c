/*
 * Binds five views of a HomeFragment to its fields and later releases them. The constructor looks
 * each view up by id in the given root view and stores it on the target. unbind clears those
 * fields along with the stored target, so a second call finds target null and throws.
 */
package com.cn.altara.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cn.altara.R;

public class HomeFragment_ViewBinding implements Unbinder
{
  private HomeFragment target;

  /**
   * Each required lookup throws if source has no view with that id, and the quoted field name is
   * used in that error; the casting variants also check the view's class.
   */
  @UiThread public HomeFragment_ViewBinding(HomeFragment target, View source)
  {
    this.target = target;

    target.hScrollView =
        Utils.findRequiredViewAsType(source, R.id.h_scroll_view, "field 'hScrollView'", HorizontalScrollView.class);
    target.llImages = Utils.findRequiredViewAsType(source, R.id.ll_images, "field 'llImages'", LinearLayout.class);
    target.guide2 = Utils.findRequiredView(source, R.id.rl_guide_home_2, "field 'guide2'");
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll, "field 'linearLayout'", LinearLayout.class);
    target.nScrollview =
        Utils.findRequiredViewAsType(source, R.id.n_scrollview, "field 'nScrollview'", NestedScrollView.class);
  }

  @Override @CallSuper public void unbind()
  {
    // Copying target to a local before nulling the field lets the check reject a repeated unbind,
    // while the fields can still be cleared afterwards.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hScrollView = null;
    target.llImages = null;
    target.guide2 = null;
    target.linearLayout = null;
    target.nScrollview = null;
  }
}
