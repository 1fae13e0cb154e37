/*
 * Checks a phone number, passed in the "phone" intent extra, with an SMS code and saves it as the
 * user's number. A code is requested as soon as the screen opens. The returned session id and the
 * entered code go to changePhone when the code input reports it is complete or when confirm is
 * tapped. The resend button follows a 60-second countdown, and a successful save updates the
 * cached UserInfo through UserStore and closes the screen.
 */
package com.lanvotia.colavideo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.lanvotia.colavideo.view.VerificationCodeInput;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CodeActivity extends BaseActivity {
    @BindView(R.id.verificationCodeInput)
    VerificationCodeInput verificationCodeInput;
    @BindView(R.id.tv_send)
    TextView              tvSend;
    private UserInfo userInfo;
    /**
     * Read once from the intent. The same value is used both to send the code and to save the
     * number.
     */
    private String   phone;
    /**
     * Taken from a successful sendCode response and passed to changePhone. It is null until a send
     * succeeds, and each resend overwrites it.
     */
    private String   sessionId;
    /**
     * Seconds left before a resend is allowed. It is reset to 60 on each successful send and
     * decremented on the timer's background thread.
     */
    private int      time = 60;
    /**
     * A new timer is made per successful send. It is cancelled when the count reaches 0 or when
     * the screen is destroyed.
     */
    private Timer    timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        ButterKnife.bind(this);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden when the screen opens; posted, as the view has no window
        // token before it is attached.
        verificationCodeInput.post(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
            }
        });
        // Filling every box submits at once, so the user does not have to tap confirm.
        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                submit();
            }
        });
        userInfo = UserStore.getStore(getContext()).getUserInfo();
        phone = getIntent().getStringExtra("phone");
        // The first code is requested during onCreate with no local check of the number, so the
        // screen opens already waiting for an SMS.
        sendCode();
    }

    private void sendCode() {
        verificationCodeInput.setEnabled(true);
        // The send button stays disabled until the countdown ends or the request fails, which
        // blocks repeated sends.
        tvSend.setEnabled(false);
        UserApi.create(getContext())
                .sendCode(phone)
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        if (!response.isSuccessful() || !response.body().success) {
                            ToastUtils.s(getContext(), "发送失败");
                            tvSend.setEnabled(true);
                            return;
                        }
                        // On success the result's error field holds the session id that submit
                        // sends with the code.
                        sessionId = response.body().error;
                        time = 60;
                        tvSend.setText("短信已发送");
                        timer = new Timer();
                        // Created in the main-thread Retrofit callback, so handleMessage can
                        // update tvSend directly. message.what is the number of seconds left.
                        final Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // Example: the first tick after 1 s posts 59 and the sixtieth
                                // posts 0, which restores the button and stops the timer.
                                if (message.what == 0) {
                                    tvSend.setEnabled(true);
                                    tvSend.setText("发送验证码");
                                    timer.cancel();
                                } else { tvSend.setText(message.what + "秒后重新发送"); }
                                return false;
                            }
                        });
                        // count down once per second, posting the remaining seconds to the UI thread
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(--time);
                            }
                        }, 1000, 1000);
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable t) {
                        ToastUtils.s(getContext(), "发送失败");
                        tvSend.setText("发送验证码");
                        tvSend.setEnabled(true);
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.tv_send, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                sendCode();
                break;
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    /**
     * Sends whatever the code input holds, with no local checks, using the phone and session id
     * kept from sendCode.
     */
    private void submit() {
        progressDialog.setMessage("正在保存");
        progressDialog.show();
        UserApi.create(getContext())
                .changePhone(userInfo.getId(), phone, sessionId, verificationCodeInput.getText())
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        progressDialog.dismiss();
                        // Re-enables the code input after each attempt, whether the save
                        // succeeded, was refused or failed.
                        verificationCodeInput.setEnabled(true);
                        if (!response.isSuccessful()) {
                            ToastUtils.s(getContext(), "保存失败");
                            return;
                        }
                        if (!response.body().success) {
                            // A refusal shows the server's error text, such as a wrong code.
                            ToastUtils.s(getContext(), response.body().error);
                            return;
                        }
                        // The new number is cached and saved before finish(), so screens that
                        // reload from UserStore show it.
                        userInfo.setPhone(phone);
                        UserStore.getStore(getContext()).updateUser(getContext(), userInfo);
                        ToastUtils.s(getContext(), "保存成功");
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable throwable) {
                        progressDialog.dismiss();
                        verificationCodeInput.setEnabled(true);
                        ToastUtils.s(getContext(), "保存失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would otherwise hold this screen until it ends.
        if (timer != null) timer.cancel();
    }
}
