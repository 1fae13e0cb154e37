/*
 * Covers registration, password, code and social log-in, password reset and the agreement screen.
 * Each test drives the login screens, then checks the stored user, the started intent and the
 * server. LoginActivity holds its pages as fragments in a ViewPager, and page() finds a page's
 * view by fragment type. The helpers click, type, sendCode, stored, toast and canLogin are also
 * used by AccountTest. click runs the main looper after each tap so posted work finishes before
 * assertions. sendCode returns the code the server made for the phone, so no test has to guess
 * one.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.server;
import static com.lanvotia.colavideo.TestSupport.started;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvotia.colavideo.activity.AgreementActivity;
import com.lanvotia.colavideo.activity.ForgetActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.QuickLoginActivity;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.fragment.LoginFragment;
import com.lanvotia.colavideo.fragment.QuickLoginFragment;
import com.lanvotia.colavideo.fragment.RegisterFragment;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, the log-in pages, social login, forgotten password, agreement. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * The onLoginFinish extra chooses what follows a successful login: GO_TO_HOME tests expect
     * MainActivity to start, GO_BACK tests expect the screen to finish.
     */
    static LoginActivity login(int onLoginFinish) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("onLoginFinish", onLoginFinish);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first attached fragment of the given type; if none is attached, an
     * AssertionError naming the type fails the test.
     */
    static View page(LoginActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as toasts and dialogs,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps "send code" and waits for the server's answer; returns the code the server made. */
    static String sendCode(View root, int id, String phone) {
        TextView send = root.findViewById(id);
        send.performClick();
        // The button must be disabled and off its initial label, showing the server answered,
        // before the code is read.
        waitFor(() -> !send.isEnabled() && !send.getText().toString().equals("发送验证码"));
        return server().lastCode(phone);
    }

    static UserInfo stored() {
        return UserStore.getStore(RuntimeEnvironment.getApplication()).getUserInfo();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean canLogin(String phone, String password) throws Exception {
        // Logs in through the API alone, so the stored user is left untouched.
        return UserApi.create(RuntimeEnvironment.getApplication()).login(phone, password).execute().body().success;
    }

    @Test
    public void radioButtonsAndPagerFollowEachOther() {
        // The pager opens on item 1; the register radio moves it to 0, and moving the pager back
        // to 1 checks the login radio.
        LoginActivity activity = login(LoginActivity.GO_BACK);
        ViewPager vp = activity.findViewById(R.id.vp);
        assertEquals(1, vp.getCurrentItem());
        ((RadioButton) activity.findViewById(R.id.rb_register)).performClick();
        assertEquals(0, vp.getCurrentItem());
        vp.setCurrentItem(1);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_login)).isChecked());
    }

    @Test
    public void registerWithTheServersCode() throws Exception {
        LoginActivity activity = login(LoginActivity.GO_TO_HOME);
        View register = page(activity, RegisterFragment.class);
        type(register, R.id.et_phone_register, "13900000001");
        String code = sendCode(register, R.id.tv_code, "13900000001");
        type(register, R.id.et_code, code);
        type(register, R.id.et_pwd_register, "abc123");
        click(register, R.id.btn_register);
        waitFor(() -> stored() != null);

        assertEquals("注册成功", toast());
        assertEquals("13900000001", stored().getPhone());
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        // The chosen password must work against the server.
        assertTrue(canLogin("13900000001", "abc123"));
    }

    @Test
    public void quickLoginWithCode() {
        LoginActivity activity = login(LoginActivity.GO_TO_HOME);
        View quick = page(activity, QuickLoginFragment.class);
        type(quick, R.id.et_phone, "13800000001");
        type(quick, R.id.et_code, sendCode(quick, R.id.tv_code, "13800000001"));
        click(quick, R.id.btn_quick_login);
        waitFor(() -> stored() != null);

        // Phone 13800000001 is user id 2.
        assertEquals(Integer.valueOf(2), stored().getId());
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void passwordLoginRefusesBadPhoneBeforeAnyCall() throws Exception {
        LoginActivity activity = login(LoginActivity.GO_BACK);
        View quick = page(activity, QuickLoginFragment.class);
        // tv_login switches the quick page to its password form by swapping which layout is
        // visible.
        click(quick, R.id.tv_login);
        assertEquals(View.VISIBLE, quick.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, quick.findViewById(R.id.ll_quick_login).getVisibility());

        // A ten-digit number fails the local check, so only the toast appears and no dialog,
        // showing no request was made.
        type(quick, R.id.et_phone_login, "1380000001");
        type(quick, R.id.et_pwd_login, "123456");
        click(quick, R.id.btn_login);
        assertEquals("请输入正确的手机号", toast());
        assertNull(ShadowDialog.getLatestDialog());

        type(quick, R.id.et_phone_login, "13800000001");
        type(quick, R.id.et_pwd_login, "wrong1");
        click(quick, R.id.btn_login);
        // A wrong password gives the failure toast and stores nothing.
        waitFor(() -> "登录失败，手机或密码错误".equals(toast()));
        assertNull(stored());

        type(quick, R.id.et_pwd_login, "123456");
        click(quick, R.id.btn_login);
        waitFor(activity::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("13800000001", stored().getPhone());
    }

    @Test
    public void loginPageLeadsToQuickLoginActivityWhichRefusesWrongCode() {
        LoginActivity activity = login(LoginActivity.GO_BACK);
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
        View page = page(activity, LoginFragment.class);
        type(page, R.id.et_phone_login, "138000000012");
        type(page, R.id.et_pwd_login, "123456");
        click(page, R.id.btn_login);
        assertEquals("请输入正确的手机号", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Switching to code login finishes this screen and starts QuickLoginActivity.
        click(page, R.id.tv_quick_login);
        assertTrue(activity.isFinishing());
        Intent intent = started(activity);
        assertEquals(QuickLoginActivity.class.getName(), intent.getComponent().getClassName());

        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class, intent).setup().get();
        View root = quick.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800000002");
        String code = sendCode(root, R.id.tv_code, "13800000002");
        // Picks a code that must differ from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        type(root, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(root, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(stored());

        type(root, R.id.et_code, code);
        click(root, R.id.btn_login);
        waitFor(quick::isFinishing);
        // Phone 13800000002 is user id 3.
        assertEquals(Integer.valueOf(3), stored().getId());
    }

    @Test
    public void leavingWhileTheLoginIsUnderway() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("onLoginFinish", LoginActivity.GO_BACK);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        ((ViewPager) controller.get().findViewById(R.id.vp)).setCurrentItem(2);
        View page = page(controller.get(), LoginFragment.class);
        type(page, R.id.et_phone_login, "13800000001");
        type(page, R.id.et_pwd_login, "123456");
        page.findViewById(R.id.btn_login).performClick();
        // The screen is destroyed while the request runs; the 1.5 second wait lets the late answer
        // arrive, and the test fails if handling it throws.
        controller.pause().stop().destroy();
        // the answer comes after the screen is gone
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void socialLoginCreatesThenFindsTheAccount() {
        LoginActivity activity = login(LoginActivity.GO_TO_HOME);
        View quick = page(activity, QuickLoginFragment.class);
        // The first QQ login creates an account; after the store is cleared, a second one must
        // find the same account, compared by id.
        click(quick, R.id.iv_qq);
        waitFor(() -> stored() != null);
        UserInfo first = stored();
        assertEquals("qq-standin-uid", first.getQqUid());
        assertEquals("Stand-in qq", first.getNickname());
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());

        UserStore.getStore(activity).clearUser(activity);
        click(quick, R.id.iv_qq);
        waitFor(() -> stored() != null);
        assertEquals(first.getId(), stored().getId());

        // Weibo login only shows a toast.
        click(quick, R.id.iv_weibo);
        assertEquals("即将开放", toast());
    }

    @Test
    public void forgottenPasswordIsChanged() throws Exception {
        LoginActivity activity = login(LoginActivity.GO_BACK);
        click(page(activity, QuickLoginFragment.class), R.id.tv_forget);
        Intent intent = started(activity);
        assertEquals(ForgetActivity.class.getName(), intent.getComponent().getClassName());

        Activity forget = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
        View root = forget.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800000003");
        type(root, R.id.et_code, sendCode(root, R.id.tv_code, "13800000003"));
        type(root, R.id.et_pwd, "newpass1");
        click(root, R.id.btn_login);
        waitFor(forget::isFinishing);

        assertEquals("修改密码成功", toast());
        // Only the new password is accepted after the reset.
        assertFalse(canLogin("13800000003", "123456"));
        assertTrue(canLogin("13800000003", "newpass1"));
    }

    @Test
    public void agreementShowsTheServersText() throws Exception {
        LoginActivity activity = login(LoginActivity.GO_BACK);
        click(page(activity, RegisterFragment.class), R.id.tv_agreement);
        Intent intent = started(activity);
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the agreement also fetches the server's strings into shared preferences under
        // "strings"; the test waits for that key before building the screen, which must show the
        // JSON's agreement entry.
        waitFor(() -> activity.getSharedPreferences(activity.getPackageName(), 0).contains("strings"));

        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        String strings = CommonApi.create(activity).getStrings().execute().body().data;
        assertEquals(new JSONObject(strings).getString("agreement"),
                ((TextView) agreement.findViewById(R.id.tv_content)).getText().toString());
        // The back icon finishes the agreement screen.
        click(agreement.getWindow().getDecorView(), R.id.iv_back);
        assertTrue(agreement.isFinishing());
    }
}
