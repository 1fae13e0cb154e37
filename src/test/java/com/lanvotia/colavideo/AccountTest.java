/*
 * Drives the account screens under Robolectric against the per-test server. Each test then checks
 * what the screen shows, what the server holds and what the local UserStore holds. Most tests log
 * in through TestSupport.login, build the activity with setup(), and tap and type through
 * LoginTest's helpers. They use waitFor to let asynchronous calls finish. A screen that opens
 * another is checked through the intent it started, and that intent is then used to build the next
 * activity. The three static helpers read a user straight from the server, read a TextView's text,
 * and give the window's decor view for the click and type helpers to search.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.LoginTest.click;
import static com.lanvotia.colavideo.LoginTest.sendCode;
import static com.lanvotia.colavideo.LoginTest.stored;
import static com.lanvotia.colavideo.LoginTest.toast;
import static com.lanvotia.colavideo.LoginTest.type;
import static com.lanvotia.colavideo.TestSupport.login;
import static com.lanvotia.colavideo.TestSupport.started;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lanvotia.colavideo.activity.AccountLoginActivity;
import com.lanvotia.colavideo.activity.AchieveActivity;
import com.lanvotia.colavideo.activity.BindingsActivity;
import com.lanvotia.colavideo.activity.ChangePhoneActivity;
import com.lanvotia.colavideo.activity.CodeActivity;
import com.lanvotia.colavideo.activity.EditProfileActivity;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.SettingsActivity;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Settings, bindings, phone change, profile editing, achievements, other screens. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * Fetches the user synchronously through the app's own UserApi, bypassing every screen, so
     * assertions compare against what the server now holds rather than what a screen displays; the
     * chained body().data fails with a NullPointerException if the call returns no body.
     */
    static UserInfo onServer(int id) throws Exception {
        return UserApi.create(RuntimeEnvironment.getApplication()).getUserInfo(id).execute().body().data;
    }

    /**
     * Casts without checking, so the id must name a TextView or a subclass such as EditText;
     * getText() is turned into a String because it may return a styled CharSequence.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The decor view is the top of the window's view tree, so findViewById on it reaches every
     * view of the screen, which is what click and type search.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void settingsShowsVersionAndLogsOut() throws Exception {
        // Phone 13800000001 logs in as the user with id 2, which the later onServer(2) checks in
        // this class rely on.
        login("13800000001", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0", text(settings, R.id.tv_version));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_user_settings).getVisibility());

        // Logging out must both clear the stored user and start MainActivity; started() reads the
        // next intent this activity started.
        click(root(settings), R.id.btn_logout);
        assertNull(stored());
        assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());

        // A second instance is built after logout so its views reflect the empty store from
        // creation; with no user both the logout button and the user section must be hidden.
        SettingsActivity loggedOut = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_user_settings).getVisibility());
    }

    @Test
    public void bindAndUnbindQq() throws Exception {
        login("13800000001", "123456");
        BindingsActivity bindings = Robolectric.buildActivity(BindingsActivity.class).setup().get();
        SwitchButton swQq = bindings.findViewById(R.id.sw_qq);
        // The phone is shown masked, keeping the first three and last four digits, so 13800000001
        // becomes 138****0001.
        assertEquals("138****0001", text(bindings, R.id.tv_phone));
        assertFalse(swQq.isChecked());

        // The first tap binds, since the switch starts unchecked; the switch flips only after the
        // server answers, hence waitFor before asserting.
        click(root(bindings), R.id.ll_qq);
        waitFor(swQq::isChecked);
        assertEquals("绑定成功", toast());
        // Both the server record and the local store must hold the returned uid, so the screen is
        // expected to write the updated user back to the store.
        assertEquals("qq-standin-uid", onServer(2).getQqUid());
        assertEquals("qq-standin-uid", stored().getQqUid());

        // A second tap on a bound row asks for confirmation in an AlertDialog, and only pressing
        // its positive button performs the unbind.
        click(root(bindings), R.id.ll_qq);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !swQq.isChecked());
        // The server may clear the uid as null or as empty, so either is accepted, while the
        // stored copy must hold exactly the empty string.
        assertTrue(onServer(2).getQqUid() == null || onServer(2).getQqUid().isEmpty());
        assertEquals("", stored().getQqUid());
    }

    @Test
    public void unbindingRefusedWhileNoPhoneIsBound() throws Exception {
        // Creates an account holding only a QQ uid by calling ssoLogin directly and storing the
        // result, so this user has no phone bound.
        Map<String, Object> data = new HashMap<>();
        data.put("qqUid", "qq-only");
        data.put("nickname", "qq user");
        UserInfo user = UserApi.create(RuntimeEnvironment.getApplication()).ssoLogin(data).execute().body().data;
        UserStore.getStore(RuntimeEnvironment.getApplication()).updateUser(RuntimeEnvironment.getApplication(), user);

        BindingsActivity bindings = Robolectric.buildActivity(BindingsActivity.class).setup().get();
        assertEquals("未绑定", text(bindings, R.id.tv_phone));
        // Unbinding must be refused before any dialog or call: only a toast appears, the switch
        // stays on, and the server keeps the uid.
        click(root(bindings), R.id.ll_qq);
        assertEquals("请先绑定手机", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(((SwitchButton) bindings.findViewById(R.id.sw_qq)).isChecked());
        assertEquals("qq-only", onServer(user.getId()).getQqUid());
    }

    @Test
    public void changePhoneWithCode() throws Exception {
        login("13800000001", "123456");
        // The controller is kept so the bindings screen can be paused and resumed later, after the
        // phone has changed.
        ActivityController<BindingsActivity> controller = Robolectric.buildActivity(BindingsActivity.class).setup();
        click(root(controller.get()), R.id.ll_phone);
        Intent intent = started(controller.get());
        assertEquals(ChangePhoneActivity.class.getName(), intent.getComponent().getClassName());

        // The intent the bindings screen started is passed on so ChangePhoneActivity receives
        // whatever extras it was given.
        Activity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        View root = root(change);
        type(root, R.id.et_old, "13800000001");
        type(root, R.id.et_new, "13900000002");
        // sendCode taps the code button for the new number and returns the code the server made
        // for it; old number, new number and that code are then submitted together.
        type(root, R.id.et_code, sendCode(root, R.id.tv_code, "13900000002"));
        click(root, R.id.btn_next);
        waitFor(change::isFinishing);

        assertEquals("保存成功", toast());
        assertEquals("13900000002", onServer(2).getPhone());
        // Pausing and resuming makes the bindings screen reread the user, so the masked new number
        // 139****0002 appears.
        controller.pause().resume();
        assertEquals("139****0002", text(controller.get(), R.id.tv_phone));
    }

    @Test
    public void codeScreenChangesThePhone() throws Exception {
        // Phone 13800000002 logs in as user id 3, which onServer(3) below reads.
        login("13800000002", "123456");
        // CodeActivity takes the target number from the "phone" extra and, as the wait below
        // expects, requests a code by itself once started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class).putExtra("phone", "13900000003");
        Activity activity = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        TextView send = activity.findViewById(R.id.tv_send);
        // The button leaves its initial label once the request has been answered, so the server
        // has made a code for the number.
        waitFor(() -> !send.getText().toString().equals("发送验证码"));

        String code = TestSupport.server().lastCode("13900000003");
        // The code is entered one digit per child box; no button is clicked, so filling the boxes
        // must submit it, and the screen finishes on success.
        ViewGroup boxes = activity.findViewById(R.id.verificationCodeInput);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        waitFor(activity::isFinishing);
        assertEquals("13900000003", onServer(3).getPhone());
        assertEquals("13900000003", stored().getPhone());
    }

    @Test
    public void refusedCodeRequestLetsTheUserSendAgain() throws Exception {
        login("13800000001", "123456");
        // From here the server answers the send-code path with status 500 until the test ends.
        TestSupport.server().failing.put("userInfo/sendCode", 500);
        Activity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        TextView send = change.findViewById(R.id.tv_code);
        type(root(change), R.id.et_new, "13900000002");
        click(root(change), R.id.tv_code);
        // After a failed request the button must be enabled again so the user can retry at once
        // instead of sitting through a countdown.
        waitFor(send::isEnabled);
        assertEquals("发送失败", toast());

        // The failing entry is still in place, so the code screen's automatic send fails the same
        // way and re-enables its button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class).putExtra("phone", "13900000003");
        Activity code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        waitFor(code.findViewById(R.id.tv_send)::isEnabled);
        assertEquals("发送失败", toast());
    }

    @Test
    public void editAvatarNicknameSexAndDescription() throws Exception {
        login("13800000001", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(root(settings), R.id.ll_edit_profile);
        Intent intent = started(settings);
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        View root = root(edit);
        // The form starts from the stored user, so the current nickname and the male option are
        // shown.
        assertEquals("小明", text(edit, R.id.et_nickname));
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_male)).isChecked());

        // This nickname is already taken on the server, so saving must fail with the
        // duplicate-nickname toast and the screen must stay open.
        type(root, R.id.et_nickname, "小红");
        click(root, R.id.btn_save);
        waitFor(() -> "该昵称已被使用".equals(toast()));
        assertFalse(edit.isFinishing());

        // The icon is read before the upload so the test can prove it changed.
        String oldIcon = onServer(2).getIcon();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Registers three bytes under a content Uri so the screen can open that image once the
        // picker result arrives.
        shadowOf(edit.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Tapping the avatar starts an activity for result; the test answers it with RESULT_OK and
        // the Uri, as a picker would, then waits until the upload dialog is hidden.
        click(root, R.id.iv_avatar);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(image));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        type(root, R.id.et_nickname, "小明明");
        type(root, R.id.et_description, "新签名");
        click(root, R.id.rb_female);
        click(root, R.id.btn_save);
        waitFor(edit::isFinishing);

        assertEquals("保存成功", toast());
        UserInfo user = onServer(2);
        assertEquals("小明明", user.getNickname());
        assertEquals("新签名", user.getDescription());
        assertEquals("女", user.getSex());
        assertNotEquals(oldIcon, user.getIcon());
        // The new icon and nickname must reach the local store as well as the server.
        assertEquals(user.getIcon(), stored().getIcon());
        assertEquals("小明明", stored().getNickname());
    }

    @Test
    public void achievementsShowTheServersCounters() throws Exception {
        login("13800000001", "123456");
        // The expected counters come from the detail endpoint, in the same order as the four views
        // read below.
        PersonalInfo info = UserApi.create(RuntimeEnvironment.getApplication()).getUserDetailInfo(2).execute().body().data;
        String[] expected = {String.valueOf(info.getPraisedNum()), String.valueOf(info.getVideoNum()),
                String.valueOf(info.getCollectedNum()), String.valueOf(info.getCommentNum())};
        // Joined counters of "0000" would let a screen that never loaded pass, so the seed data
        // must give at least one nonzero counter.
        assertNotEquals("0000", String.join("", expected));
        AchieveActivity achieve = Robolectric.buildActivity(AchieveActivity.class).setup().get();
        waitFor(() -> Arrays.equals(expected, new String[]{text(achieve, R.id.tvLikeNum), text(achieve, R.id.tvPlayNum),
                text(achieve, R.id.tvCollectNum), text(achieve, R.id.tvCommentNum)}));
    }

    @Test
    public void accountLoginAndWeChatEntryOpen() {
        // Each screen must open without finishing itself straight away; neither test needs a
        // logged-in user.
        assertFalse(Robolectric.buildActivity(AccountLoginActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
