/* Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview.listener.CustomListener). */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Handed the picker's inflated layout.
 */
public interface CustomListener {
    void customLayout(View v);
}
