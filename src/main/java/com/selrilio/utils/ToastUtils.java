package com.selrilio.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast, made once and then given its text.
 */
public class ToastUtils {
    private final Context context;
    private Toast toast;

    public ToastUtils(Context context) {
        this.context = context;
    }

    public void InitToast() {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }
}
