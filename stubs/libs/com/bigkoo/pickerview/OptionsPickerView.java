/* Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.OptionsPickerView). */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/**
 * One to three linked columns of options, shown by toString(): the second column lists the
 * entries of the first column's choice, the third those of the second's. Confirm hands the three
 * indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView implements NumberPicker.OnValueChangeListener {
    private final OnOptionsSelectListener listener;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        // Text colour and size reach the wheels only on API 29 and above (see BasePickerView),
        // whereas the library's own wheels apply them on every version.
        super(builder.context, builder.layoutRes, builder.customListener, builder.outSideCancelable,
                builder.textColorCenter, builder.contentTextSize);
        listener = builder.listener;
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null) wheels[i].setOnValueChangedListener(this);
        }
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        select(0, 0, 0);
    }

    /**
     * An index out of range (e.g. -1) selects the nearest option.
     */
    public void setSelectOptions(int option1) {
        select(option1, 0, 0);
    }

    private void select(int option1, int option2, int option3) {
        option1 = setWheel(0, texts(items1), option1);
        option2 = setWheel(1, texts(items2 == null || option1 < 0 ? null : items2.get(option1)), option2);
        setWheel(2, texts(items3 == null || option2 < 0 ? null : items3.get(option1).get(option2)), option3);
    }

    private static String[] texts(List<?> items) {
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        select(value(0), picker == wheels[0] ? 0 : value(1), 0);
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(value(0), value(1), value(2), v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes = R.layout.pickerview_options;
        private CustomListener customListener;
        private boolean outSideCancelable = true;
        private int textColorCenter;
        private int contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            layoutRes = res;
            customListener = listener;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        public Builder setContentTextSize(int textSize) {
            contentTextSize = textSize;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
