/*
 * Runs a phone-number login by SMS code. Tapping the code button sends a code request. On success
 * it keeps the returned session value and starts a one-second Timer. The Timer posts the falling
 * count to a main-thread Handler, which shows the remaining seconds and re-enables the button at
 * zero. The login button sends the phone number, that session value and the typed code to
 * fastLogin, saves the returned user, and then leaves the screen as the launch extra asks.
 * onDestroy cancels any countdown that is still running.
 */
package com.lanvotia.colavideo.activity;

import android.content.Context;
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
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickLoginActivity extends BaseActivity {
    /**
     * Intent extra key under which start() passes the post-login action that onCreate reads back
     * into onLoginFinish.
     */
    private static final String        ON_LOGIN_FINISH = "onLoginFinish";
    /**
     * Values for onLoginFinish, acted on by loginFinish once the login succeeds.
     */
    public static final  int           GO_TO_HOME      = 1;
    public static final  int           GO_BACK         = 2;
    @BindView(R.id.et_phone)
    EditText           etPhone;
    @BindView(R.id.tv_code)
    TextView           tvCode;
    @BindView(R.id.et_code)
    EditText           etCode;
    /**
     * Seconds left before the code can be requested again; reset to 60 on each successful send and
     * decremented once a second on the Timer thread.
     */
    private              int           time            = 60;
    /**
     * Filled from the error field of a successful sendCode response, then sent to fastLogin
     * together with the typed code.
     */
    private              String        sessionId       = "";
    private              int           onLoginFinish;
    private              Timer         timer;

    /**
     * Launches the screen with the action loginFinish will take after login, GO_TO_HOME or
     * GO_BACK.
     */
    public static void start(Context context, int onLoginFinish) {
        Intent intent = new Intent(context, QuickLoginActivity.class);
        intent.putExtra(ON_LOGIN_FINISH, onLoginFinish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the screen behaves as if it were opened with GO_TO_HOME.
        onLoginFinish = getIntent().getIntExtra(ON_LOGIN_FINISH, GO_TO_HOME);
        setContentView(R.layout.activity_quick_login);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn_login, R.id.iv_back, R.id.tv_agreement, R.id.tv_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_code:
                // The number is checked before any request is made. The button is then disabled so
                // repeated taps cannot send duplicate requests while one is in flight.
                if (!Utils.isPhoneNumber(etPhone.getText()
                                                .toString())) {
                    ToastUtils.s(this, "请输入正确的手机号码");
                    return;
                }
                tvCode.setEnabled(false);
                UserApi.create(getContext())
                       .sendCode(etPhone.getText()
                                        .toString())
                       .enqueue(new Callback<Result<String>>() {
                           @Override
                           public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                               // Only a successful response with success set starts the countdown.
                               // Every other outcome, including a network failure, re-enables the
                               // button so the user can retry.
                               if (response.isSuccessful() && response.body().success) {
                                   sessionId = response.body().error;
                                   time = 60;
                                   tvCode.setText("短信已发送");
                                   timer = new Timer();
                                   // The Handler is created inside the Retrofit callback, which
                                   // Android runs on the main thread, so the text changes happen
                                   // on the UI thread rather than the Timer thread.
                                   Handler handler = new Handler(new Handler.Callback() {
                                       @Override
                                       public boolean handleMessage(Message msg) {
                                           // msg.what carries the already decremented time. The
                                           // first tick, one second after sending, shows 59; on
                                           // the sixtieth tick it reaches 0, which restores the
                                           // button and stops the timer.
                                           if (msg.what == 0) {
                                               tvCode.setEnabled(true);
                                               tvCode.setText("发送验证码");
                                               timer.cancel();
                                           } else {
                                               tvCode.setText(
                                                       msg.what + "秒后重试");
                                           }
                                           return false;
                                       }
                                   });
                                   timer.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                           // Runs on the Timer's own thread and only decrements
                                           // and posts, leaving all view work to the handler.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would otherwise hold this screen until it ends.
        if (timer != null) timer.cancel();
    }

    /**
     * Checks the phone format and that a code was typed, then sends the login request under a
     * progress dialog.
     */
    private void login() {
        if (!Utils.isPhoneNumber(etPhone.getText()
                                        .toString())) {
            ToastUtils.s(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(etCode.getText())) {
            ToastUtils.s(this, "请输入验证码");
            return;
        }
        progressDialog.setTitle("正在注册，请稍后");
        progressDialog.show();
        UserApi.create(getContext())
               .fastLogin(etPhone.getText()
                                 .toString(), sessionId, etCode.getText()
                                                               .toString(),
                          2, Utils.getPhoneName())
               .enqueue(new Callback<Result<UserInfo>>() {
                   @Override
                   public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                       // Both callbacks dismiss the dialog on every path. Only a body with success
                       // set saves the user and leaves the screen; otherwise the server's error
                       // text or a generic failure toast is shown.
                       if (response.isSuccessful()) {
                           if (response.body().success) {
                               // The returned user is saved through UserStore before loginFinish
                               // closes or replaces this screen.
                               UserStore.getStore(QuickLoginActivity.this)
                                        .updateUser(QuickLoginActivity.this,
                                                    response.body().data);
                               loginFinish();
                           } else {
                               ToastUtils.s(QuickLoginActivity.this,
                                            response.body().error);
                           }
                       } else {
                           ToastUtils.s(QuickLoginActivity.this,
                                        "登录失败");

                       }
                       progressDialog.dismiss();
                   }

                   @Override
                   public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                       ToastUtils.s(QuickLoginActivity.this, "登录失败");
                       progressDialog.dismiss();
                   }
               });
    }

    /**
     * GO_TO_HOME opens MainActivity and closes this activity. GO_BACK only closes it.
     */
    private void loginFinish() {
        // An onLoginFinish value other than these two matches no case, so the screen stays open
        // after a successful login.
        switch (onLoginFinish) {
            case GO_TO_HOME:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case GO_BACK:
                finish();
                break;
        }
    }
}
