/*
 * Resets an account password by phone: the user asks for an SMS code, which is sent through
 * UserApi and starts a 60-second countdown on the code button, then submits phone, new password
 * and code. The sendCode reply supplies a session id that the activity keeps in a field and passes
 * back with changePassword, so a code must be requested here before the change can be matched to
 * it. Both requests run asynchronously through Retrofit callbacks, and the code button and
 * progress dialog are toggled around them.
 */
package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_code)
    TextView tvCode;

    /**
     * Seconds left in the resend countdown; reset to 60 on each successful send and decremented
     * once per second by the timer task.
     */
    private int time = 60;

    /**
     * Session id returned by sendCode and sent with changePassword; it keeps its initial value
     * until a send succeeds, and each later successful send replaces it.
     */
    private String sessionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_back, R.id.btn_login, R.id.tv_agreement, R.id.tv_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login:
                changePassword();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_code:
                if (!Utils.isPhoneNumber(etPhone.getText().toString())) {
                    ToastUtils.s(this, "请输入正确的手机号码");
                    break;
                }
                // Disabled before the request so repeated taps cannot send several codes; every
                // non-success path below re-enables it, while success leaves it disabled until the
                // countdown ends.
                tvCode.setEnabled(false);
                UserApi.create(getContext()).sendCode(etPhone.getText().toString())
                        .enqueue(new Callback<Result<String>>() {
                            @Override
                            public void onResponse(Call<Result<String>> call,
                                                   Response<Result<String>> response) {
                                if (response.isSuccessful() && response.body().success) {
                                    // The session id is read from the body's error field, not from
                                    // data.
                                    sessionId = response.body().error;
                                    time = 60;
                                    tvCode.setText("短信已发送");
                                    final Timer timer = new Timer();
                                    // Timer ticks run on a background thread, so they post to this
                                    // Handler, which is bound to the thread running onResponse and
                                    // can update the TextView there.
                                    final Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // Example: time starts at 60, the first tick sends 59
                                            // and shows it, and the 60th tick sends 0, which
                                            // restores the button text, re-enables it and cancels
                                            // the timer, so the wait lasts 60 seconds.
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
                                    // First run after 1000 ms, then every 1000 ms; --time
                                    // decrements before sending, so the first value shown is 59.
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
                break;
        }
    }

    /**
     * Validates locally in order (phone format, code present, password present, password at least
     * 6 characters) and shows only the first failing message; e.g. a valid phone and code with
     * password "12345" stops at the length check and sends nothing.
     */
    private void changePassword() {
        if (!Utils.isPhoneNumber(etPhone.getText().toString())) {
            ToastUtils.s(this, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(etCode.getText())) {
            ToastUtils.s(this, "请输入验证码");
        } else if (TextUtils.isEmpty(etPwd.getText().toString())) {
            ToastUtils.s(this, "请输入密码");
        } else if (etPwd.getText().toString().length() < 6) {
            ToastUtils.s(this, "密码不得小于6位");
        } else {
            progressDialog.setMessage("站在加载，请稍候");
            progressDialog.show();
            UserApi.create(getContext())
                    .changePassword(etPhone.getText().toString(), etPwd.getText().toString(), sessionId, etCode.getText().toString())
                    .enqueue(new Callback<Result<String>>() {
                        @Override
                        public void onResponse(Call<Result<String>> call,
                                               Response<Result<String>> response) {
                            // A non-2xx response shows no message; the dialog is still dismissed
                            // below.
                            if (response.isSuccessful()) {
                                if (response.body().success) {
                                    ToastUtils.s(ForgetActivity.this, "修改密码成功");
                                    // On success the activity closes, returning to whichever
                                    // screen opened it.
                                    finish();
                                } else {
                                    ToastUtils.s(ForgetActivity.this, response.body().error);
                                }
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<Result<String>> call, Throwable t) {
                            ToastUtils.s(ForgetActivity.this, "修改密码失败，请稍后再试");
                            progressDialog.dismiss();
                        }
                    });
        }
    }
}
