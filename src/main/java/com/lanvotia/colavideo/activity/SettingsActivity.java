/*
 * Shows the settings screen. init runs on every onResume, not just once, so the logout button and
 * the user settings block follow the current login state after returning from another screen, and
 * the version label is refreshed. Clicks are handled by one switch on the view id. The clean
 * action only shows the progress dialog for two seconds and then a toast.
 */
package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_wifi_notify)
    TextView tvWifiNotify;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.ll_user_settings)
    LinearLayout llUserSettings;

    /**
     * Only binds views here; all state-dependent setup is deferred to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        // A null user hides both the logout button and the user settings; any stored user shows
        // them.
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        if (userInfo == null) {
            btnLogout.setVisibility(View.GONE);
            llUserSettings.setVisibility(View.GONE);
        } else {
            btnLogout.setVisibility(View.VISIBLE);
            llUserSettings.setVisibility(View.VISIBLE);
        }

        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        // Starts empty, so if the package lookup throws, the version label is shown blank.
        String version = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(version);
    }

    /**
     * Seven ids are bound. Ids with no matching case fall through the switch and do nothing.
     */
    @OnClick({R.id.ll_bindings, R.id.ll_edit_profile, R.id.iv_back, R.id.btn_logout, R.id.tv_clean, R.id.ll_version,
            R.id.ll_wifi_notify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_bindings:
                startActivity(new Intent(this, BindingsActivity.class));
                break;
            case R.id.ll_edit_profile:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_logout:
                // Clears the stored user, then opens MainActivity.
                UserStore.getStore(this).clearUser(this);
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_clean:
                progressDialog.setMessage("正在清理，请稍候");
                progressDialog.show();
                // The Handler is created on the UI thread, so the delayed runnable runs there and
                // can safely touch the dialog and show the toast after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.s(SettingsActivity.this,"清理成功");
                        progressDialog.dismiss();
                    }
                },2000);
                break;
        }
    }
}
