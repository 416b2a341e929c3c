/*
 * Builds a popup from a subclass-chosen layout, shown at the bottom of the parent view's window
 * while the owning activity's window is dimmed. The constructor inflates that layout, sizes the
 * popup from getPopWidth and getPopHeight, and registers a dismiss listener that restores full
 * window alpha, undoing the 0.6 set by show. The helpers look up views in the inflated layout and
 * attach click or dismiss handlers, skipping views that are not found.
 */
package com.cn.belrovio.base;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cn.belrovio.loader.ImageLoader;
import com.cn.altara.R;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    protected View mPopupView;
    public ImageLoader imageLoader;
    protected BaseActivity mContext;
    protected View mParentView;

    /**
     * createPopupLayout, getPopWidth and getPopHeight are called here, before any subclass
     * constructor body runs, so overrides must not depend on subclass fields.
     */
    public BasePopupWindow(BaseActivity context,View parentView) {
        mContext=context;
        mParentView=parentView;
        imageLoader = ImageLoader.getInstance();
        mPopupView = View.inflate(mContext, createPopupLayout(), null);
        setContentView(mPopupView);
        setWidth(getPopWidth());
        setHeight(getPopHeight());
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.popup_common);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        update();
    }

    public int getPopWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getPopHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public abstract int createPopupLayout();


    public void setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        if (mPopupView != null) {
            View view = mPopupView.findViewById(viewId);
            setOnClickListener(view, onClickListener);
        }
    }

    public void setOnClickListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public void setDismissView(int dismissViewId) {
        if (mPopupView != null) {
            setDismissView(mPopupView.findViewById(dismissViewId));
        }
    }

    public void setDismissView(View dismissView) {
        if (dismissView != null) {
            setOnClickListener(dismissView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Returns null when nothing was inflated; the cast to T is unchecked, so a wrong type fails at
     * the caller.
     */
    public <T extends View> T findView(int id) {
        return mPopupView == null ? null : (T) mPopupView.findViewById(id);
    }



    /**
     * Changes the alpha of the whole activity window, not only the area behind the popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }


    public void show() {
        backgroundAlpha(0.6f);
        showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
    }


}
