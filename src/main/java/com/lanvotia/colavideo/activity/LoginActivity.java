/*
 * Hosts register, quick-login and password-login pages in a swipeable pager with two radio buttons
 * kept in step, and runs third-party login through UMShareAPI. The fragments call back into
 * loginFinish and loginWX, loginQQ or loginWeibo; a platform authorization ends in onComplete,
 * which sends the profile to ssoLogin, stores the returned user and then calls loginFinish. What
 * loginFinish does is chosen by the onLoginFinish value passed to start, with GO_TO_HOME when the
 * extra is absent.
 */
package com.lanvotia.colavideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.fragment.LoginFragment;
import com.lanvotia.colavideo.fragment.QuickLoginFragment;
import com.lanvotia.colavideo.fragment.RegisterFragment;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements UMAuthListener {

    /**
     * Values for onLoginFinish: GO_TO_HOME opens MainActivity after login, GO_BACK just closes
     * this screen.
     */
    public static final int GO_TO_HOME = 1;
    public static final int GO_BACK = 2;
    private static final String ON_LOGIN_FINISH = "onLoginFinish";
    @BindView(R.id.rb_login)
    RadioButton rbLogin;
    @BindView(R.id.rb_register)
    RadioButton rbRegister;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * Read from the launch intent in onCreate; any value other than the two constants makes
     * loginFinish do nothing.
     */
    public int onLoginFinish;

    /**
     * Opens this screen with the extra stored under the key that onCreate reads.
     */
    public static void start(Context context, int onLoginFinish) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ON_LOGIN_FINISH, onLoginFinish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoginFinish = getIntent().getIntExtra(ON_LOGIN_FINISH, GO_TO_HOME);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Page order is fixed: 0 register, 1 quick login, 2 password login; the radio buttons map
        // only to pages 0 and 1.
        final Fragment[] fragments = {new RegisterFragment(), new QuickLoginFragment(), new LoginFragment()};
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Starts on quick login without animation.
        vp.setCurrentItem(1, false);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with swipes; selecting page 2 leaves the radio
                // state unchanged.
                if (position == 0) {
                    rbRegister.setChecked(true);
                } else if (position == 1) {
                    rbLogin.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @OnCheckedChanged({R.id.rb_login, R.id.rb_register})
    void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            switch (button.getId()) {
                case R.id.rb_login:
                    vp.setCurrentItem(1, true);
                    break;
                case R.id.rb_register:
                    vp.setCurrentItem(0, true);
                    break;
            }
        }
    }

    public void loginFinish() {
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

    public void loginWX() {
        // Any existing authorization is deleted first so each attempt goes through the platform's
        // authorization again; the result arrives in onComplete, onError or onCancel on this
        // activity.
        UMShareAPI.get(getContext()).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(getContext()).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
    }

    public void loginQQ() {
        UMShareAPI.get(getContext()).deleteOauth(this, SHARE_MEDIA.QQ, null);
        UMShareAPI.get(getContext()).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
    }

    public void loginWeibo() {
        // Weibo login only shows a message and starts no authorization.
        ToastUtils.s(getContext(), "即将开放");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the SDK so it can finish an authorization started in
        // loginWX or loginQQ.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Builds the ssoLogin request from the platform profile: name, iconurl and gender become
     * nickname, icon and sex, and uid goes under a key chosen by platform, so a QQ login sends
     * qqUid; any other platform sends no uid key.
     */
    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Map<String, Object> data = new HashMap<>();
        data.put("registPlatform", 2);
        data.put("phoneName", Utils.getPhoneName());
        data.put("nickname", map.get("name"));
        data.put("icon", map.get("iconurl"));
        data.put("sex", map.get("gender"));
        switch (share_media) {
            case WEIXIN:
                data.put("wxUid", map.get("uid"));
                break;
            case SINA:
                data.put("weiboUid", map.get("uid"));
                break;
            case QQ:
                data.put("qqUid", map.get("uid"));
                break;
        }
        progressDialog.setMessage("正在登录");
        progressDialog.show();
        UserApi.create(getContext()).ssoLogin(data).enqueue(new Callback<Result<UserInfo>>() {
            @Override
            public void onResponse(Call<Result<UserInfo>> call,
                                   Response<Result<UserInfo>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body().success) {
                    ToastUtils.s(getContext(), "登录成功");
                    // The user is stored before loginFinish, so it is already in UserStore when
                    // the next screen opens.
                    UserStore.getStore(getContext()).updateUser(getContext(), response.body().data);
                    loginFinish();
                } else {
                    ToastUtils.s(getContext(), "登录失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.s(getContext(), "登录失败，请稍后再试");
            }
        });
    }

    /**
     * Errors and cancellation leave the screen as it is, with no message.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }
}
