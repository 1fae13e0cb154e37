/*
 * A Dialog that adds nothing beyond being constructed for a context.
 */
package com.lanvotia.colavideo.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class UpdateDialog extends Dialog {
    public UpdateDialog(@NonNull Context context) {
        super(context);
    }
}
