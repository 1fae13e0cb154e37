/*
 * Lets the user set or replace the phone number on their account, using an SMS code. sendCode
 * checks the new number, asks the server to text a code, keeps the returned session id, and runs a
 * 60-second countdown on the send button. submit checks the inputs, then sends the user id, new
 * number, session id and typed code to changePhone. On success the number is written into the
 * cached UserInfo and saved through UserStore before the screen closes.
 */
package com.lanvotia.colavideo.activity;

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
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhoneActivity extends BaseActivity {
    @BindView(R.id.et_old)
    EditText etOld;
    @BindView(R.id.et_new)
    TextView etNew;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Read once in onCreate. submit compares against its phone and changes it after a successful
     * save.
     */
    private UserInfo userInfo;
    /**
     * Taken from a successful sendCode response and passed back to changePhone. It is null until a
     * send succeeds, and each later send overwrites it.
     */
    private String   sessionId;
    /**
     * Seconds left before another code may be sent. It is reset to 60 on each successful send and
     * decremented on the timer's background thread.
     */
    private int      time = 60;
    /**
     * A new timer is made for each successful send. It is cancelled when the count reaches 0 or
     * when the activity is destroyed.
     */
    private Timer    timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        userInfo = UserStore.getStore(this).getUserInfo();
        // With no phone bound yet, the old-number field is hidden and submit skips the old-number
        // check, so one screen serves both first binding and changing a number.
        if (TextUtils.isEmpty(userInfo.getPhone())) { etOld.setVisibility(View.GONE); }
    }

    private void sendCode() {
        // The new number is checked locally before any request, so an invalid entry never reaches
        // the SMS endpoint.
        if (!Utils.isPhoneNumber(etNew.getText()
                .toString())) {
            ToastUtils.s(this, "请输入正确的新号码");
            return;
        }
        // Disabled before the request so repeated taps can't send several codes. It is re-enabled
        // by the countdown reaching 0 or by a failed or refused request.
        tvCode.setEnabled(false);
        UserApi.create(getContext())
                .sendCode(etNew.getText()
                        .toString())
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        if (!response.isSuccessful() || !response.body().success) {
                            ToastUtils.s(getContext(), "发送失败");
                            tvCode.setEnabled(true);
                            return;
                        }
                        // On success the result's error field carries the session id that
                        // changePhone needs later.
                        sessionId = response.body().error;
                        time = 60;
                        tvCode.setText("短信已发送");
                        timer = new Timer();
                        // Built inside the Retrofit callback, which runs on the main thread, so
                        // handleMessage runs there and may update the views. message.what carries
                        // the seconds left.
                        final Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // Example: with time at 60, the first tick after 1 s posts 59 and
                                // the sixtieth tick posts 0. That re-enables the button, restores
                                // its label and stops the timer.
                                if (message.what == 0) {
                                    tvCode.setEnabled(true);
                                    tvCode.setText("发送验证码");
                                    timer.cancel();
                                } else { tvCode.setText(message.what + "秒重新发送"); }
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
                        // The label is reset as well, since a request may fail after an earlier
                        // send left a countdown text on the button.
                        tvCode.setText("发送验证码");
                        tvCode.setEnabled(true);
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.tv_code, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_code:
                sendCode();
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    /**
     * The checks run in order: old number matches (only when one is bound), new number is valid,
     * new number differs from the current one, code is not empty. The first check that fails shows
     * a toast and returns before any request.
     */
    private void submit() {
        if (!TextUtils.isEmpty(userInfo.getPhone()) && !userInfo.getPhone()
                .equals(etOld.getText()
                        .toString())) {
            ToastUtils.s(this, "请输入正确的当前绑定号码");
            return;
        }
        if (!Utils.isPhoneNumber(etNew.getText()
                .toString())) {
            ToastUtils.s(this, "请输入正确的新号码");
            return;
        }
        // Example: if the bound number is entered again as the new one, this check stops it before
        // the request.
        if (etNew.getText()
                .toString()
                .equals(userInfo.getPhone())) {
            ToastUtils.s(this, "新手机号不能与当前手机号一样");
            return;
        }
        if (TextUtils.isEmpty(etCode.getText())) {
            ToastUtils.s(getContext(), "请输入验证码");
            return;
        }
        progressDialog.setMessage("正在保存");
        progressDialog.show();
        // Read before the async call, so the number saved locally is the one sent, even if the
        // field is edited while the request runs.
        final String phone = etNew.getText()
                .toString();
        UserApi.create(getContext())
                .changePhone(userInfo.getId(), phone, sessionId, etCode.getText()
                        .toString())
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        progressDialog.dismiss();
                        if (!response.isSuccessful()) {
                            ToastUtils.s(getContext(), "保存失败");
                            return;
                        }
                        if (!response.body().success) {
                            // A refusal shows the server's own error text, such as a wrong or
                            // expired code.
                            ToastUtils.s(getContext(), response.body().error);
                            return;
                        }
                        // The cache is updated before finish(), so BindingsActivity reads the new
                        // number from UserStore when it resumes.
                        userInfo.setPhone(phone);
                        UserStore.getStore(getContext()).updateUser(getContext(), userInfo);
                        ToastUtils.s(getContext(), "保存成功");
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable throwable) {
                        progressDialog.dismiss();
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
