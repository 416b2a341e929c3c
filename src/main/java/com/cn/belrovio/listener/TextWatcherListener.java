package com.cn.belrovio.listener;

import android.text.TextWatcher;

/**
 * A TextWatcher needing only afterTextChanged.
 */
public abstract class TextWatcherListener implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
