/*
 * ButterKnife binding for MsgHomeActivity. The constructor looks up the four view fields and the
 * two clickable rows in the source view, and sends both rows' clicks to target.onClick through
 * DebouncingOnClickListener. unbind reverses this by nulling the fields and detaching the
 * listeners, and it may be called only once.
 */
package com.cn.altara.ui.msg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.altara.R;

public class MsgHomeActivity_ViewBinding implements Unbinder {
  private MsgHomeActivity target;

  private View viewMsgService;

  private View viewMsgSystem;

  @UiThread
  public MsgHomeActivity_ViewBinding(MsgHomeActivity target) {
    // With no source view given, lookups run against the window's decor view, so the content view
    // must be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgHomeActivity_ViewBinding(final MsgHomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the quoted description names the field or
    // method that needed it.
    target.ivMsgServiceNew = Utils.findRequiredView(source, R.id.iv_msg_service_new, "field 'ivMsgServiceNew'");
    target.tvMsgService = Utils.findRequiredViewAsType(source, R.id.tv_msg_service, "field 'tvMsgService'", TextView.class);
    target.ivMsgSystemNew = Utils.findRequiredView(source, R.id.iv_msg_system_new, "field 'ivMsgSystemNew'");
    target.tvMsgSystem = Utils.findRequiredViewAsType(source, R.id.tv_msg_system, "field 'tvMsgSystem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_msg_service, "method 'onClick'");
    // The clickable rows are kept in fields so unbind can clear their listeners.
    viewMsgService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_msg_system, "method 'onClick'");
    viewMsgSystem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgHomeActivity target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMsgServiceNew = null;
    target.tvMsgService = null;
    target.ivMsgSystemNew = null;
    target.tvMsgSystem = null;

    viewMsgService.setOnClickListener(null);
    viewMsgService = null;
    viewMsgSystem.setOnClickListener(null);
    viewMsgSystem = null;
  }
}
