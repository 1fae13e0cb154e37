/*
 * Phone-and-password login screen hosted by LoginActivity. One click handler serves all six
 * buttons. The login button checks the phone number and password, shows a progress dialog and
 * sends them through UserApi. On success the returned user is saved in UserStore and the
 * activity's loginFinish is called. The QQ, Weibo and WeChat icons hand off to the host activity.
 * Quick login opens QuickLoginActivity with the activity's onLoginFinish and closes the host.
 * Every cast in the code needs the context to be a LoginActivity.
 */
package com.lanvotia.colavideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.ForgetActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.activity.QuickLoginActivity;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {
    @BindView(R.id.et_phone_login) EditText etPhoneLogin;
    @BindView(R.id.et_pwd_login) EditText etPwdLogin;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Created in onViewCreated, so login must only run once the view exists; it is shown before
     * each request and dismissed in both callbacks.
     */
    private ProgressDialog progressDialog;

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    @OnClick({
            R.id.btn_login, R.id.iv_qq, R.id.iv_weibo, R.id.iv_wx, R.id.tv_forget,
            R.id.tv_quick_login
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            // These casts throw ClassCastException if the fragment is hosted by any activity other
            // than LoginActivity.
            case R.id.iv_qq:
                ((LoginActivity) getContext()).loginQQ();
                break;
            case R.id.iv_weibo:
                ((LoginActivity) getContext()).loginWeibo();
                break;
            case R.id.iv_wx:
                ((LoginActivity) getContext()).loginWX();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(getContext(), ForgetActivity.class));
                break;
            // Passes on the host activity's onLoginFinish so quick login can report back, then
            // finishes the current activity.
            case R.id.tv_quick_login:
                QuickLoginActivity.start(getContext(),
                        ((LoginActivity) getContext()).onLoginFinish);
                ((Activity) getContext()).finish();
                break;
        }
    }

    private void login() {
        // Checked in order, phone number first and then password; each failure shows a toast and
        // returns before any dialog or network call.
        if (!Utils.isPhoneNumber(etPhoneLogin.getText()
                .toString())) {
            ToastUtils.s(getContext(), "请输入正确的手机号");
            return;
        }
        // Only an empty field is rejected; a password made only of spaces passes.
        if (TextUtils.isEmpty(etPwdLogin.getText())) {
            ToastUtils.s(getContext(), "请输入密码");
            return;
        }

        progressDialog.setMessage("正在登录");
        progressDialog.show();
        Call<Result<UserInfo>> call = UserApi.create(getContext())
                .login(etPhoneLogin.getText()
                                .toString(),
                        etPwdLogin.getText()
                                .toString());

        call.enqueue(new Callback<Result<UserInfo>>() {
            @Override
            public void onResponse(@NonNull Call<Result<UserInfo>> call,
                                   @NonNull Response<Result<UserInfo>> response) {
                // The fragment may be detached by the time the reply arrives, so it returns before
                // touching the toast, the store or the activity.
                if (getContext() == null) return;
                // Retrofit gives a null body for non-2xx replies, so an HTTP error, a missing body
                // or a false success flag all end in the wrong-phone-or-password message.
                if (response.body() != null && response.body()
                        .success) {
                    ToastUtils.s(getContext(), "登录成功");
                    // The user data is saved to the store before the host activity's loginFinish
                    // is called.
                    UserStore.getStore(getContext())
                            .updateUser(getContext(), response.body().data);
                    ((LoginActivity) getContext()).loginFinish();
                } else {
                    ToastUtils.s(getContext(), "登录失败，手机或密码错误");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<Result<UserInfo>> call, @NonNull Throwable t) {
                if (getContext() == null) return;
                // Network or conversion errors get a general failure message, kept separate from
                // the wrong-credentials one.
                ToastUtils.s(getContext(), "登录失败");
                progressDialog.dismiss();
            }
        });
    }
}
