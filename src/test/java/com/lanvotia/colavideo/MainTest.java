/*
 * Drives MainActivity under Robolectric against the test server. Each test builds the activity,
 * taps a bottom tab or sends a key, then polls with waitFor until the screen matches what the same
 * API call returns when made directly. The helpers page, firstPage and count turn a Retrofit call
 * into its list of posts, and a tab into its first page's adapter size, so expected sizes come
 * from the server rather than from constants. The update tests set the installed versionCode
 * through the shadow package manager before the activity is built, because the update dialog
 * follows setup. The download test also binds the downloader's service in process and sets
 * signatures by hand.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.texts;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.activity.HistoryActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.PostListActivity;
import com.lanvotia.colavideo.api.CategoryApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

/** Main screen and its tabs and the update check. */
@RunWith(AppTestRunner.class)
public class MainTest {
    /**
     * Robolectric's application context, used to build the API clients that fetch the expected
     * data.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the call synchronously and unwraps body().data.pp, the page's items. An unsuccessful
     * response leaves body() null, so the test fails with an exception instead of seeing an empty
     * list.
     */
    private static List<Post> page(Call<Result<PageResult<Post>>> call) throws Exception {
        return call.execute().body().data.pp;
    }

    /** The list of the tab's first page (the one shown). */
    private static View firstPage(MainActivity activity) {
        // The fragment in R.id.content is the current bottom tab. Its pages live in its child
        // fragment manager, which fills after the view is set up, so the wait must come before
        // get(0).
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
        return tab.getChildFragmentManager().getFragments().get(0).getView();
    }

    /**
     * Item count of the page's RecyclerView, which is the swipe_target inside the
     * SwipeToLoadLayout.
     */
    private static int count(View page) {
        return ((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsPostsAndLoadsTheNextPage() throws Exception {
        // setup() takes the activity through create, start and resume, so the home tab begins its
        // first request here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pages 1 and 2 of 20, fetched directly, give the expected first load and the expected
        // load-more result.
        List<Post> first = page(PostApi.create(app).newest(null, 1, 20));
        List<Post> second = page(PostApi.create(app).newest(null, 2, 20));
        View page = firstPage(activity);
        // Waiting for the exact count proves the whole first page was bound, not merely that some
        // rows arrived.
        waitFor(() -> count(page) == first.size());
        assertTrue(texts(page).contains(first.get(0).getTitle()));

        ((SwipeToLoadLayout) page.findViewById(R.id.stl)).setLoadingMore(true);
        // setLoadingMore(true) fires the load-more path. The count must become first plus second,
        // for example 20 + 20 = 40 when both pages are full, which shows page 2 was appended
        // rather than swapped in.
        waitFor(() -> count(page) == first.size() + second.size());
        RecyclerView rv = page.findViewById(R.id.swipe_target);
        // Only attached rows are in the view tree, so scroll to the last item before looking for
        // its title.
        rv.scrollToPosition(count(page) - 1);
        waitFor(() -> texts(rv).contains(second.get(second.size() - 1).getTitle()));

        // the third page is the recommended list
        List<Post> recommended = page(PostApi.create(app).recommend("postInfo/recommendPostInfoByPage", null, 1, 20));
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
        // Every child fragment is searched for the one whose url argument ends with the recommend
        // path, instead of relying on its index in the fragment list.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // One-slot array, because a lambda may only capture effectively final locals and still
        // needs to hand back the matched view.
        View[] third = new View[1];
        waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getString("url").endsWith("recommendPostInfoByPage")) third[0] = f.getView();
            }
            // Done only when the page exists and holds as many rows as the direct recommend call
            // returned.
            return third[0] != null && count(third[0]) == recommended.size();
        });
        assertTrue(texts(third[0]).contains(recommended.get(0).getTitle()));
    }

    @Test
    public void backOnceOnlyWarnsBeforeExiting() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single back press: the toast asks for a second press and the activity keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", LoginTest.toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rankSwitchesPeriodAndReloads() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_rank).performClick();
        // Ranking by play count, for the day and in total, both first pages of 20.
        List<Post> day = page(PostApi.create(app).rank("play", "day", 1, 20));
        List<Post> total = page(PostApi.create(app).rank("play", "total", 1, 20));
        // Guards the test's premise: if both periods had the same size, switching to total would
        // not change the count, and the wait below could pass without any reload.
        assertTrue(day.size() < total.size());
        View page = firstPage(activity);
        waitFor(() -> count(page) == day.size());
        assertTrue(texts(page).contains(day.get(0).getTitle()));

        // rb_total sits inside the rank tab's page, not the activity. Clicking it reloads the same
        // list with the total period.
        page.findViewById(R.id.rb_total).performClick();
        waitFor(() -> count(page) == total.size());
        assertTrue(texts(page).contains(total.get(0).getTitle()));

        // Going back to home must rebuild its page with a full first page of 20 rows.
        activity.findViewById(R.id.rb_home).performClick();
        View home = firstPage(activity);
        waitFor(() -> count(home) == 20);
    }

    @Test
    public void rankLoadMoreAfterFailuresSkipsNoPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_rank).performClick();
        View page = firstPage(activity);
        page.findViewById(R.id.rb_total).performClick();
        waitFor(() -> count(page) == 20);
        // loadMoreAfterFailures drives load-more while the rank endpoint fails, then expects the
        // full size. That size comes from one direct request of up to 100 items for the same
        // period.
        TestSupport.loadMoreAfterFailures(page, "postInfo/rank", page(PostApi.create(app).rank("play", "total", 1, 100)).size());
    }

    @Test
    public void tabWrapsItsLabels() {
        View tab = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab);
        // Offers up to 1000 px of width and unbounded height, as a horizontal parent would.
        tab.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured width must exceed three times 30 dp in pixels, so the tab grows to fit its
        // labels.
        assertTrue(tab.getMeasuredWidth() > 3 * Utils.dp2px(app, 30));
    }

    @Test
    public void categoryOpensItsPostList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_category).performClick();
        ViewGroup categories = activity.findViewById(R.id.ll_category);
        // Category rows are added as child views once the request returns; the seed yields four.
        waitFor(() -> categories.getChildCount() == 4);
        // Index 1 is the category followed through the test. Its label is checked here, and its
        // posts are fetched below as category 2.
        assertEquals("萌宠", texts(categories.getChildAt(1)).get(0));

        categories.getChildAt(1).performClick();
        // TestSupport.started returns the intent the click started. The list screen is built from
        // that same intent, so it gets whatever the click put in it.
        Intent intent = TestSupport.started(activity);
        assertEquals(PostListActivity.class.getName(), intent.getComponent().getClassName());
        PostListActivity list = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
        // Direct fetch of category 2's first page. It must be non-empty, or the count wait below
        // would prove nothing.
        List<Post> posts = CategoryApi.create(app).postsByCateByPage(null, 2, 1, 20).execute().body().data.pp;
        assertFalse(posts.isEmpty());
        assertEquals("萌宠", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == posts.size());
    }

    @Test
    public void mineSendsToLoginOrShowsTheCounters() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_mine).performClick();
        // Logged out: the login button shows, and the history row sends the user to LoginActivity
        // instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        activity.findViewById(R.id.ll_history).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.started(activity).getComponent().getClassName());

        // Log in as the admin account. The expected counters are fetched after login, so they
        // match the server state the screen will see.
        TestSupport.login("13800000000", "admin123");
        PersonalInfo info = UserApi.create(app).getUserDetailInfo(1).execute().body().data;
        Integer pending = PostApi.create(app).reviewNum().execute().body().data;
        // A fresh activity is built so Mine starts out with the stored login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rb_mine).performClick();
        TextView tvPending = again.findViewById(R.id.tv_check_pending);
        TextView tvUpload = again.findViewById(R.id.tv_upload);
        // Both counters arrive asynchronously, so wait for both before checking the rest of the
        // page.
        waitFor(() -> String.valueOf(pending).equals(tvPending.getText().toString())
                && String.valueOf(info.getPostNum()).equals(tvUpload.getText().toString()));
        // The admin sees the pending-review row; the next test checks that it stays hidden when
        // the super-user flag is null.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_check_pending).getVisibility());
        assertEquals("管理员", ((TextView) again.findViewById(R.id.tvName)).getText().toString());
        assertEquals(String.valueOf(info.getVideoNum()), ((TextView) again.findViewById(R.id.tv_get_play)).getText().toString());
        again.findViewById(R.id.ll_history).performClick();
        assertEquals(HistoryActivity.class.getName(), TestSupport.started(again).getComponent().getClassName());
    }

    @Test
    public void mineShowsAUserWithoutTheSuperUserFlag() throws Exception {
        // Log in as a regular user and store a copy whose super-user flag is null.
        UserInfo user = TestSupport.login("13800000001", "123456");
        user.setIsSuperUser(null);
        UserStore.getStore(app).updateUser(app, user);
        // no fresh profile replaces the cached one
        TestSupport.server().failing.put("userInfo/getUserInfo", 500);
        // With the profile request failing with 500, Mine can only show the cached user. The null
        // flag must then leave the pending row hidden.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_mine).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_check_pending).getVisibility());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void mineLeftBeforeTheProfileArrives() throws Exception {
        TestSupport.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_mine).performClick();
        // Leaving Mine at once means the profile answer lands after the tab is gone, and home must
        // still load normally.
        activity.findViewById(R.id.rb_home).performClick();
        // Gives any late answers time to arrive before the count is read.
        settle();
        assertEquals(20, count(firstPage(activity)));
    }

    /** The seed offers update code 1 and forces below code 0. */
    private static void installedVersion(int code) {
        // Looked up afresh because a static method cannot use the instance field.
        Context app = RuntimeEnvironment.getApplication();
        // The PackageInfo is changed in place, so later package-manager lookups for this package
        // return the new versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Lets the update answer arrive while nothing else shows that it did. */
    private static void settle() {
        // Deadline 1.5 s ahead on the wall clock; waitFor keeps polling until it has passed.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void updateBelowTheForcedCodeCannotBeDeclined() {
        // The version is set before the activity is built, so the check that follows setup sees
        // it.
        installedVersion(-1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update answer arrives asynchronously, so wait until a dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        // A forced update can be neither cancelled nor declined: it is not cancelable and the
        // negative button is gone.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void optionalUpdateDeclinedStaysAwayFor48Hours() {
        // Code 0 is below the offered update but not below the forced one, so the dialog offers a
        // negative button.
        installedVersion(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // After declining, the preference holds the offered code, a semicolon and a time. The
        // later write of "1;" plus a millis value follows the same format; here the code is 1.
        String declined = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("lastCheckUpdateTime", "");
        assertTrue(declined, declined.startsWith("1;"));

        // Pausing and resuming runs the check again. Within 48 hours no new dialog appears, so the
        // latest dialog is still the declined one.
        controller.pause().resume();
        settle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // 49 hours in millis is 49 × 60 × 60 × 1000 = 176,400,000. Subtracting it from now puts
        // the decline just past the 48-hour window.
        long hoursAgo49 = System.currentTimeMillis() - 49L * 60 * 60 * 1000;
        // commit() writes synchronously, so the next resume reads the backdated time.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("lastCheckUpdateTime", "1;" + hoursAgo49).commit();
        controller.pause().resume();
        // A new dialog instance proves the check ran again once the window had passed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Waits while the clock runs: the downloader hands its callbacks to the main thread after a delay. */
    private static void waitRunning(BooleanSupplier condition) {
        // Each poll advances the main looper's clock by 20 ms, so callbacks posted with a delay
        // become due and run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * The forced update downloads the served file and refuses this app's unsigned package. Robolectric cannot
     * verify APK signatures (the framework's verifiers need the device's mmap and zip code), so the accepted case
     * sets the archive's parsed signatures through ShadowPackageManager.
     */
    @Test
    public void updateInstallsOnlyAPackageSignedLikeThisApp() throws Exception {
        Properties build = new Properties();
        // The test build's config names the resource APK. Its bytes are served as colavideo.apk
        // and are compared with the downloaded file at the end.
        build.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(new File(build.getProperty("android_resource_apk")).toPath());
        TestSupport.server().store("colavideo.apk", apk);
        // the downloader's service runs in its own process on a device; here its binder is handed over in process
        Application application = (Application) app;
        // Intent for the downloader's separate-process service; binding to it is answered with the
        // binder of an instance created here.
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        app.getPackageManager().getServiceInfo(service.getComponent(), 0); // throws unless the manifest declares it
        shadowOf(application).setComponentNameAndServiceForBindService(service.getComponent(), Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        // A forced update, so the positive button starts the download.
        installedVersion(-1);
        // A made-up signature is set as the installed app's; the downloaded archive does not carry
        // it at first.
        Signature[] key = {new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The signatures do not match, so the dialog's title turns to the download-failed text.
        waitRunning(() -> "下载失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        File file = new File(activity.getExternalCacheDir(), "update.apk");
        // The rejected file is removed and no install screen is started.
        assertFalse(file.exists());
        assertNull(shadowOf(application).getNextStartedActivity());

        // Parsed info for the download path with the same signature, so the retry passes the
        // check.
        PackageInfo signed = new PackageInfo();
        signed.packageName = app.getPackageName();
        signed.signatures = key;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), signed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // retry
        Intent[] install = new Intent[1];
        // Each poll takes the next started activity and keeps it; the first non-null one is the
        // install intent.
        waitRunning(() -> (install[0] = shadowOf(application).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The APK is exposed through the app's FileProvider under the external_cache path, not as
        // a file URI.
        assertEquals("content://com.lanvotia.colavideo.fileProvider/external_cache/update.apk", install[0].getDataString());
        // The installed file must be byte-for-byte the served APK.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
