// Plain stand-in for Umeng sign-in: answers with a fixed stand-in account per platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            answer(listener, platform, ACTION_DELETE, new HashMap<String, String>());
        }
    }

    /**
     * The account is "<platform>-standin-uid" named "Stand-in <platform>", with the app's launcher icon.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Umeng asks the platform's own SDK for the signed-in user, but this stub builds the
        // account from the enum name alone and never calls onError or onCancel.
        String name = platform.name().toLowerCase(Locale.ROOT);
        Map<String, String> account = new HashMap<>();
        account.put("uid", name + "-standin-uid");
        account.put("name", "Stand-in " + name);
        account.put("iconurl", "android.resource://" + activity.getPackageName() + "/mipmap/ic_launcher");
        account.put("gender", "男");
        answer(listener, platform, ACTION_GET_PROFILE, account);
    }

    private void answer(final UMAuthListener listener, final SHARE_MEDIA platform, final int action,
                        final Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, action, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
