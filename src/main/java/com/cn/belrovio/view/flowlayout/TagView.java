/*
 * Stores a checked flag that toggle flips. Setting it changes only the field, so it refreshes no
 * drawable state and causes no redraw.
 */
package com.cn.belrovio.view.flowlayout;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Holds one tag's view in a TagFlowLayout and its checked state.
 */
public class TagView extends FrameLayout implements Checkable {
    private boolean checked;

    public TagView(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // toggle goes through here, so a subclass overriding this sees both paths.
        this.checked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
