/* Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.BasePickerView). */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

/**
 * A dialog at the bottom of the screen: its layout's btnCancel closes it, btnSubmit hands the
 * chosen values on and closes it, and its options1..3 are up to three NumberPicker wheels (a
 * layout may leave out options2 and options3). NumberPicker has no line spacing or divider colour
 * to set, so those Builder settings change nothing.
 */
public abstract class BasePickerView implements View.OnClickListener {
    private final Dialog dialog;
    protected final NumberPicker[] wheels = new NumberPicker[3];

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener,
                             boolean outSideCancelable, int textColor, int textSizeSp) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        int[] ids = {R.id.options1, R.id.options2, R.id.options3};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = view.findViewById(ids[i]);
            if (wheel == null) continue;
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29) {
                if (textColor != 0) wheel.setTextColor(textColor);
                if (textSizeSp > 0) wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        textSizeSp, context.getResources().getDisplayMetrics()));
            }
            wheels[i] = wheel;
        }
        if (customListener != null) customListener.customLayout(view);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) onSubmit(v);
        dialog.dismiss();
    }

    protected abstract void onSubmit(View v);

    /**
     * Shows the values on wheel i (hidden when there are none) and selects index, kept in range.
     * Returns the selected index, or -1 when there are no values.
     */
    protected int setWheel(int i, String[] values, int index) {
        index = Math.max(0, Math.min(index, values.length - 1));
        NumberPicker wheel = wheels[i];
        if (wheel != null) {
            wheel.setVisibility(values.length == 0 ? View.GONE : View.VISIBLE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(0, values.length - 1));
            if (values.length > 0) wheel.setDisplayedValues(values);
            wheel.setValue(index);
            wheel.setWrapSelectorWheel(false);
        }
        return values.length == 0 ? -1 : index;
    }

    protected int value(int i) {
        return wheels[i] == null ? 0 : wheels[i].getValue();
    }
}
