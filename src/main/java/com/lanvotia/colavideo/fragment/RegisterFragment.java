/*
 * Registers a new account from a phone number, a password and an SMS code, inside LoginActivity.
 * It also offers the forgot-password, agreement, loginQQ, loginWeibo and loginWX entry points.
 * Tapping tv_code calls UserApi.sendCode, keeps the returned session id and runs a 60-second
 * resend countdown; a Timer drives the countdown and its ticks are posted to a main-thread
 * Handler. register validates the fields in order, then sends the phone, password, sessionId and
 * code to UserApi.register. On success the user is saved through UserStore and the host's
 * loginFinish is called.
 */
package com.lanvotia.colavideo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.AgreementActivity;
import com.lanvotia.colavideo.activity.ForgetActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.et_phone_register)
    EditText etPhoneRegister;
    @BindView(R.id.et_pwd_register)
    EditText etPwdRegister;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    /**
     * Session id returned by sendCode and sent along with register. It keeps its initial value
     * until a code request succeeds.
     */
    private String sessionId = "";

    private String mParam1;
    private String mParam2;

    /**
     * Seconds left in the resend countdown. It is reset to 60 on each successful request and
     * decremented on the Timer's thread.
     */
    private int time = 60;
    /**
     * Runs the resend countdown; onDestroy cancels it.
     */
    private Timer timer;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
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

    /**
     * Created in onViewCreated once a context is attached, and shown only while the register
     * request is in flight.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Binds the @BindView fields and the @OnClick handler; the fields cannot be used before
        // this call.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any countdown still running, so the Timer thread posts no more ticks after the
        // views are gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @OnClick({R.id.btn_register, R.id.tv_forget, R.id.tv_code, R.id.iv_qq, R.id.iv_wx,
            R.id.iv_weibo, R.id.tv_agreement})
    public void onViewClicked(View view) {
        // Dispatches every bound click. The QQ, Weibo and WX icons cast the context to
        // LoginActivity, so that activity must be the host.
        switch (view.getId()) {
        case R.id.btn_register:
            register();
            break;
        case R.id.tv_forget:
            startActivity(new Intent(getContext(), ForgetActivity.class));
            break;
        case R.id.tv_code:
            if (!Utils.isPhoneNumber(etPhoneRegister.getText().toString())) {
                ToastUtils.s(getContext(), "请输入正确的手机号码");
            } else {
                // Disabled before the request so repeated taps cannot send several codes. Every
                // path that does not start the countdown re-enables it.
                tvCode.setEnabled(false);
                UserApi.create(getContext()).sendCode(etPhoneRegister.getText().toString())
                        .enqueue(new Callback<Result<String>>() {
                            @Override
                            public void onResponse(Call<Result<String>> call,
                                    Response<Result<String>> response) {
                                if (response.isSuccessful() && response.body().success) {
                                    // The server returns the session id in the result's error
                                    // field.
                                    sessionId = response.body().error;
                                    time = 60;
                                    tvCode.setText("短信已发送");
                                    // A new Timer is required for each countdown because a
                                    // cancelled java.util.Timer throws if asked to schedule again.
                                    timer = new Timer();
                                    // Created on the thread running this Retrofit callback, which
                                    // is the main thread on Android. tvCode is therefore updated
                                    // on the main thread while the TimerTask ticks elsewhere.
                                    final Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // msg.what is the number of seconds remaining. At 0
                                            // the button is restored and the Timer cancelled; any
                                            // other value is shown as the countdown.
                                            if (msg.what == 0) {
                                                tvCode.setEnabled(true);
                                                tvCode.setText("发送验证码");
                                                timer.cancel();
                                            } else {
                                                tvCode.setText(msg.what + "秒后重试");
                                            }
                                            return false;
                                        }
                                    });
                                    // Ticks once per second, starting one second from now. The
                                    // first tick shows 59, and the sixtieth tick reaches 0 and
                                    // ends the countdown.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(--time);
                                        }
                                    }, 1000, 1000);
                                } else {
                                    tvCode.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<Result<String>> call, Throwable t) {
                                tvCode.setEnabled(true);
                            }
                        });
            }
            break;
        case R.id.iv_qq:
            ((LoginActivity) getContext()).loginQQ();
            break;
        case R.id.iv_weibo:
            ((LoginActivity) getContext()).loginWeibo();
            break;
        case R.id.iv_wx:
            ((LoginActivity) getContext()).loginWX();
            break;
        case R.id.tv_agreement:
            startActivity(new Intent(getContext(), AgreementActivity.class));
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown: empty
     * phone, invalid phone, empty password, password shorter than 6 characters, then empty code.
     * For example, a valid phone with the password abc gets the length message before the code is
     * ever checked.
     */
    private void register() {
        if (TextUtils.isEmpty(etPhoneRegister.getText())) {
            ToastUtils.s(getContext(), "请输入正确的手机号");
        } else if (!Utils.isPhoneNumber(etPhoneRegister.getText().toString())) {
            ToastUtils.s(getContext(), "请输入正确的手机号");
        } else if (TextUtils.isEmpty(etPwdRegister.getText())) {
            ToastUtils.s(getContext(), "请输入密码");
        } else if (etPwdRegister.getText().toString().length() < 6) {
            ToastUtils.s(getContext(), "密码不得小于6位");
        } else if (TextUtils.isEmpty(etCode.getText())) {
            ToastUtils.s(getContext(), "请输入验证码");
        } else {
            progressDialog.setTitle("正在注册，请稍后");
            progressDialog.show();
            UserApi.create(getContext())
                    .register(etPhoneRegister.getText().toString(),
                            etPwdRegister.getText().toString(),
                            sessionId,
                            etCode.getText().toString(),
                            2,
                            Utils.getPhoneName())
                    .enqueue(new Callback<Result<UserInfo>>() {
                        @Override
                        public void onResponse(@NonNull Call<Result<UserInfo>> call,
                                @NonNull Response<Result<UserInfo>> response) {
                            // The fragment may be detached by the time the response arrives.
                            // Without a context the callback returns early, skipping the toast,
                            // the store, the activity cast and the dialog dismissal.
                            if (getContext() == null) return;
                            if (response.isSuccessful()) {
                                // A successful HTTP response can still carry success false; in
                                // that case the server's error text is shown.
                                if (response.body().success) {
                                    ToastUtils.s(getContext(), "注册成功");
                                    // Saves the returned user, then lets the host activity finish
                                    // the login flow.
                                    UserStore.getStore(getContext())
                                            .updateUser(getContext(), response.body().data);
                                    ((LoginActivity) getContext()).loginFinish();
                                } else {
                                    ToastUtils.s(getContext(), response.body().error);
                                }
                            } else {
                                ToastUtils.s(getContext(), "注册失败");
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(@NonNull Call<Result<UserInfo>> call,
                                @NonNull Throwable t) {
                            if (getContext() == null) return;
                            ToastUtils.s(getContext(), "注册失败");
                            progressDialog.dismiss();
                        }
                    });
        }
    }
}
