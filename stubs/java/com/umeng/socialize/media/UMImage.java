// Plain stand-in for Umeng sharing's image.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
