/*
 * Shows which sign-in accounts and which phone number are tied to the signed-in user, and lets the
 * user link or unlink them. Each resume re-reads the user record from UserStore into userInfo and
 * sets the switches from whether each uid is empty, and the click handler branches on those same
 * fields. Linking goes through the social SDK: a platform sign-in whose result arrives in
 * onComplete, which posts the uid to the server with ssoBind and, on success, writes it into
 * userInfo and saves it to UserStore. Unlinking asks for confirmation, sends an empty uid through
 * updateUserInfo, and saves the cleared field the same way. onActivityResult must pass results on
 * to the SDK, or the sign-in callbacks never arrive.
 */
package com.lanvotia.colavideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the UMAuthListener to its own getPlatformInfo calls, so sign-ins started from this
 * screen report back through onStart, onComplete, onError and onCancel below.
 */
public class BindingsActivity extends BaseActivity implements UMAuthListener {
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.sw_wx)
    SwitchButton swWx;
    @BindView(R.id.sw_qq)
    SwitchButton swQq;
    @BindView(R.id.sw_weibo)
    SwitchButton swWeibo;
    /**
     * Set in onResume and shared by the click handler and both network callbacks. They change this
     * same instance before saving it, so it must be loaded before any row is tapped.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindings);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a number changed in ChangePhoneActivity shows here when the
        // user comes back.
        userInfo = UserStore.getStore(getContext()).getUserInfo();
        // With no phone the row shows a not-bound label in the active colour. Otherwise it shows
        // the masked number in the profile colour.
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            tvPhone.setText("未绑定");
            tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorActive));
        } else {
            // show the bound phone number masked, e.g. 138****1234
            tvPhone.setText(userInfo.getPhone()
                    .substring(0, 3) + "****" + userInfo.getPhone()
                    .substring(7, 11));
            tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorProfile));
        }
        // Each switch reflects only whether its uid is empty. TextUtils.isEmpty treats null and ""
        // alike, so both show as unlinked.
        if (!TextUtils.isEmpty(userInfo.getWxUid())) { swWx.setChecked(true); } else { swWx.setChecked(false); }
        if (!TextUtils.isEmpty(userInfo.getQqUid())) { swQq.setChecked(true); } else { swQq.setChecked(false); }
        if (!TextUtils.isEmpty(userInfo.getWeiboUid())) { swWeibo.setChecked(true); } else {
            swWeibo.setChecked(false);
        }
    }

    @OnClick({R.id.iv_back, R.id.ll_wx, R.id.ll_qq, R.id.ll_weibo, R.id.ll_phone, R.id.ll_email})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_wx:
                if (TextUtils.isEmpty(userInfo.getWxUid())) {
                    // Drops any stored authorization for the platform before asking for profile
                    // info, so linking always goes through the platform sign-in again.
                    UMShareAPI.get(getContext()).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(getContext()).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                } else {
                    // The account is already linked, so tapping the row offers to unlink it
                    // instead.
                    unbind("wx");
                }
                break;
            case R.id.ll_qq:
                if (TextUtils.isEmpty(userInfo.getQqUid())) {
                    UMShareAPI.get(getContext()).deleteOauth(this, SHARE_MEDIA.QQ, null);
                    UMShareAPI.get(getContext()).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                } else {
                    unbind("qq");
                }
                break;
            case R.id.ll_weibo:
                // The weibo row starts neither sign-in nor unlinking. It only shows a toast.
                ToastUtils.s(getContext(), "即将开放");
                break;
            case R.id.ll_phone:
                // The phone row opens the bind or change screen. The new number is picked up by
                // onResume after the user returns.
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
        }
    }

    /**
     * Builds the confirmation dialog and the request body for one platform key, "wx", "qq" or
     * "weibo". Nothing is sent until the user confirms. The body carries the user id under "id"
     * plus that platform's uid field set to an empty string.
     */
    private void unbind(final String type) {
        // Unlinking needs a bound phone number. Without one the method shows a toast and returns
        // before any dialog is built.
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            ToastUtils.s(getContext(), "请先绑定手机");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Declared final because the positive-button listener captures it and sends it later.
        final Map<String, Object> map = new HashMap<>();
        map.put("id", userInfo.getId());
        // Any other type leaves the dialog without a message and the map holding only the id.
        switch (type) {
            case "wx":
                builder.setMessage("确定解绑微信？");
                map.put("wxUid", "");
                break;
            case "qq":
                builder.setMessage("确定解绑QQ？");
                map.put("qqUid", "");
                break;
            case "weibo":
                builder.setMessage("确定解绑微博？");
                map.put("weiboUid", "");
                break;
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                UserApi.create(getContext()).updateUserInfo(map)
                        .enqueue(new Callback<Result<String>>() {
                            @Override
                            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                                // An HTTP error or a refusal from the server ends quietly. The
                                // switch and the stored user keep their linked state.
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                if (!response.body().success) {
                                    return;
                                }
                                // The local copy is cleared and saved only after the server
                                // accepts, so the switch and UserStore follow the server's state.
                                switch (type) {
                                    case "wx":
                                        swWx.setChecked(false);
                                        userInfo.setWxUid("");
                                        break;
                                    case "qq":
                                        swQq.setChecked(false);
                                        userInfo.setQqUid("");
                                        break;
                                    case "weibo":
                                        swWeibo.setChecked(false);
                                        userInfo.setWeiboUid("");
                                        break;
                                }
                                UserStore.getStore(getContext()).updateUser(getContext(), userInfo);
                            }

                            @Override
                            public void onFailure(Call<Result<String>> call, Throwable throwable) {

                            }
                        });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the platform app's result to the SDK, which then calls onComplete, onError or
        // onCancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(final SHARE_MEDIA share_media, int i, final Map<String, String> map) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userInfo.getId());
        switch (share_media) {
            case QQ:
                data.put("qqUid", map.get("uid"));
                break;
            case WEIXIN:
                data.put("wxUid", map.get("uid"));
                break;
            case SINA:
                data.put("weiboUid", map.get("uid"));
                break;
        }
        // The progress dialog stays up for the whole request and is dismissed first in both
        // callbacks.
        progressDialog.setMessage("正在绑定");
        progressDialog.show();
        UserApi.create(getContext())
                .ssoBind(data)
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        progressDialog.dismiss();
                        if (!response.isSuccessful()) {
                            ToastUtils.s(getContext(), "绑定失败");
                            return;
                        }
                        // A server refusal is shown with a fixed already-linked message, not the
                        // server's error text.
                        if (!response.body().success) {
                            ToastUtils.s(getContext(), "您已绑定过该账号，请解绑后再试");
                            return;
                        }
                        // Mirrors the switch that built the request. The uid is stored and the
                        // switch turned on only after the server has accepted the link.
                        switch (share_media) {
                            case QQ:
                                userInfo.setQqUid(map.get("uid"));
                                swQq.setChecked(true);
                                break;
                            case WEIXIN:
                                userInfo.setWxUid(map.get("uid"));
                                swWx.setChecked(true);
                                break;
                            case SINA:
                                userInfo.setWeiboUid(map.get("uid"));
                                swWeibo.setChecked(true);
                                break;
                        }
                        // Saves the changed userInfo so the next onResume, here or on another
                        // screen, reads the linked uid.
                        UserStore.getStore(getContext()).updateUser(getContext(), userInfo);
                        ToastUtils.s(getContext(), "绑定成功");
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable throwable) {
                        progressDialog.dismiss();
                        ToastUtils.s(getContext(), "绑定失败");
                    }
                });
    }

    /**
     * A failed or cancelled sign-in sends no request and leaves the switches as they were.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
    }
}
