/*
 * A plain dialog that only passes its context to the base Dialog.
 */
package com.lanvotia.colavideo.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }
    
}
