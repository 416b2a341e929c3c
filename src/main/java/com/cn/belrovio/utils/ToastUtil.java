/*
 * Shows toasts from a string or a resource id, with short length by default or a given length. All
 * overloads end in toast(String, int). That method runs safeToast directly on the main thread and
 * otherwise posts it there through UIUtils, so callers may toast from any thread.
 */
package com.cn.belrovio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.altara.R;

/**
 * Toast工具类
 */

public class ToastUtil {

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void toast(int res_id) {
        String msg = UIUtils.getString(res_id);
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void toast(int res_id, final int length) {
        String msg = UIUtils.getString(res_id);
        toast(msg, length);
    }

    public static void toast(final String msg, final int length) {
        if (UIUtils.isRunInMainThread()) {
            safeToast(msg, length);
        } else {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    safeToast(msg, length);
                }
            });
        }
    }

    private static void safeToast(String msg, final int length) {
        // Empty or null messages show nothing.
        if (!TextUtils.isEmpty(msg)) {
            Context context = ContextUtils.getContext();
            final Toast toast = Toast.makeText(context, msg, length);
            // The custom layout replaces the toast's default view, so the text must be set on its
            // tv_toast as well as passed to makeText.
            View root = LayoutInflater.from(context).inflate(R.layout.view_custom_toast, null);
            TextView tv_toast = (TextView) root.findViewById(R.id.tv_toast);
            tv_toast.setText(msg);

            toast.setView(root);
            toast.show();
        }
    }
}
