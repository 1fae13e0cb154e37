/*
 * Sets up process-wide services as the application starts: native libraries, the HTTP client,
 * analytics and social-share keys tagged with the install channel, the file downloader and the
 * utility library. It then sends two asynchronous requests. One registers the device with the
 * current user id, which is null when no user is stored. The other fetches a strings payload and
 * saves it under "strings" in the package-named private SharedPreferences. Only a successful
 * strings response changes any state; the other outcomes are dropped.
 */
package com.lanvotia.colavideo;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.liulishuo.filedownloader.FileDownloader;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Both native libraries load first, so later native recorder and transcode calls in this
        // process can link.
        System.loadLibrary("QuCore-ThirdParty");
        System.loadLibrary("QuCore");
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        // The channel is read from the APK. Null or empty falls back to "kele", and the same value
        // is passed to both analytics setups below.
        String channel = WalleChannelReader.getChannel(this);
        if (TextUtils.isEmpty(channel)) {
            channel = "kele";
        }
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channel);
        MobclickAgent.startWithConfigure(config);
        Config.DEBUG = true;
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        FileDownloader.setup(this);
        Utils.init(this);

        // With no stored user the device is registered with a null id.
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        CommonApi.create(this)
                .registerDevice(userInfo != null ? userInfo.getId() : null, 2, DeviceUtils.getModel())
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {

                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable t) {

                    }
                });

        CommonApi.create(this).getStrings().enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                // Saved only when HTTP succeeds and the body's success flag is set. The new data
                // replaces any earlier value, and apply() writes in the background.
                if (response.isSuccessful() && response.body().success) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("strings", response.body().data).apply();
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {

            }
        });

    }
}
