/*
 * Shows a toast with the given text: s for the short duration, l for the long one.
 */
package com.lanvotia.colavideo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void l(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
