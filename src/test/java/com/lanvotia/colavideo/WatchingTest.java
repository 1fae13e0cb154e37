/*
 * Covers profiles, search, play history and the post list screens against the stub server, mostly
 * by waiting for expected texts to appear anywhere on screen. Robolectric only records started
 * activities, so the tests read the started intent or result intent and build the next activity
 * from it. They check server state through the app's UserApi and PostApi instead of trusting the
 * UI. The tall qualifiers give the window enough height for whole lists to be laid out, so rows
 * can be read directly.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.texts;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.activity.HistoryActivity;
import com.lanvotia.colavideo.activity.PostListActivity;
import com.lanvotia.colavideo.activity.ProfileActivity;
import com.lanvotia.colavideo.activity.SearchActivity;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.HistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Profiles, search, play history and post lists. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WatchingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the query map that getFollowInfo takes and returns the response's success flag. That
     * flag stands for whether userId follows followId.
     */
    static boolean following(int userId, int followId) throws Exception {
        Map<String, Object> query = new HashMap<>();
        query.put("userId", userId);
        query.put("followId", followId);
        return UserApi.create(RuntimeEnvironment.getApplication()).getFollowInfo(query).execute().body().success;
    }

    /**
     * Passes when all the given texts are on screen at the same time, in any order and anywhere in
     * the window.
     */
    private static void waitForTexts(Activity activity, String... texts) {
        waitFor(() -> texts(activity).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void profileListsPostsAndHandsBackFollowChanges() throws Exception {
        TestSupport.login("13800000003", "123456");
        Intent intent = new Intent(app, DetailActivity.class).putExtra("postId", 2);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitForTexts(detail, "看饿了");
        // Tapping the author's avatar in the detail header has to start the profile for a result,
        // with REQUEST_PROFILE as its request code.
        DetailTest.header(detail).findViewById(R.id.iv_avatar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.REQUEST_PROFILE, opened.requestCode);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();
        waitForTexts(profile, "小红", "街头烤串十连吃", "手冲咖啡教程");
        // A post by another user must not appear, which shows that the profile lists only its
        // owner's posts.
        assertFalse(texts(profile).contains("橘猫抢饭盆"));
        TextView fans = profile.findViewById(R.id.tv_fans_num);
        assertEquals("1", fans.getText().toString());

        profile.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> profile.findViewById(R.id.btn_cancel_follow).getVisibility() == View.VISIBLE);
        assertEquals("2", fans.getText().toString());
        // The logged-in user is id 4 and the profile belongs to id 3. The follow must exist on the
        // server, not only on the button.
        assertTrue(following(4, 3));
        // The result intent carries the new follow state and the profile's id, so the screen that
        // opened the profile can update itself.
        assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("follow", false));
        assertEquals(3, shadowOf(profile).getResultIntent().getIntExtra("id", -1));

        profile.findViewById(R.id.btn_cancel_follow).performClick();
        waitFor(() -> profile.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        assertFalse(following(4, 3));
        // An unfollow still returns RESULT_OK, now with follow false.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertFalse(shadowOf(profile).getResultIntent().getBooleanExtra("follow", true));
    }

    /** 小红 (id 3) with 21 posts: follow waits for her profile; coming back lists page 1 again. */
    @Test
    public void profileFollowWaitsForTheProfileAndAReturnReloadsTheFirstPage() throws Exception {
        // Adds 15 posts by user 3 on top of the seeded ones. That makes 21, so page 1 holds 20 and
        // a load-more brings the 21st.
        for (int i = 0; i < 15; i++) {
            PostApi.create(app).newPost(3, "新视频" + i, null, "http://www.video-service.example/files/video1.mp4",
                    1, 10, null, "Pixel", "1", 2, 1, false).execute();
        }
        TestSupport.login("13800000003", "123456");
        // Only the profile request fails. The post list still loads, which lets the follow tap and
        // the load-more happen while there is no profile.
        TestSupport.server().failing.put("userInfo/getUserProfile", 500);
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("targetUserId", 3)).setup();
        ProfileActivity profile = c.get();
        RecyclerView rv = profile.findViewById(R.id.swipe_target);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // This tap comes while the profile is missing. Later, one follow raises the fan count from
        // 1 to 2, which shows this tap was not counted.
        TestSupport.click(profile.findViewById(R.id.btn_follow));
        ((SwipeToLoadLayout) profile.findViewById(R.id.stl)).setLoadingMore(true);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);

        // Clears the failures before pause and resume, so the resume can reload both the profile
        // and the list.
        TestSupport.server().failing.clear();
        c.pause().resume();
        waitForTexts(profile, "小红");
        // Waiting for the count to change from 21 and then asserting 20 shows that page 1 replaced
        // the list rather than being appended to it.
        waitFor(() -> rv.getAdapter().getItemCount() != 21);
        assertEquals(20, rv.getAdapter().getItemCount());
        profile.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> profile.findViewById(R.id.btn_cancel_follow).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) profile.findViewById(R.id.tv_fans_num)).getText().toString());
    }

    private SearchActivity openSearch() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A hot word and a numbered ranking entry on screen show that the search page's initial
        // data has loaded.
        waitForTexts(activity, "猫", "1、小猫第一次见雪");
        return activity;
    }

    private static void search(SearchActivity activity, String word) {
        EditText et = activity.findViewById(R.id.et_search);
        et.setText(word);
        // Firing the IME search action on the field acts as the keyboard's search key.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ViewGroup history(SearchActivity activity) {
        return activity.findViewById(R.id.ll_history_list);
    }

    @Test
    public void searchFindsPostsShowsEmptyResultAndKeepsFiveHistoryEntriesUntilCleared() throws Exception {
        // Starts from an empty stored history so the order asserted later depends only on this
        // test's searches.
        HistoryStore.setHistory(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        SearchActivity activity = openSearch();
        // Each pair holds a search word and a title its results must show. null marks a word
        // expected to find nothing.
        String[][] searches = {{"咖啡", "手冲咖啡教程"}, {"没有这个词", null}, {"雪", "雪山日出延时"}, {"猫", "橘猫抢饭盆"},
                {"狗", "狗子学会开门"}, {"披萨", "自制披萨"}};
        for (String[] s : searches) {
            search(activity, s[0]);
            if (s[1] != null) {
                waitForTexts(activity, s[1]);
                assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
            } else {
                // An empty result has to show the empty view with its no-result text.
                waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
                assertTrue(texts(activity).contains("没有找到相关视频"));
            }
        }
        // After a load more, the next search starts again at its first page.
        ((SwipeToLoadLayout) activity.findViewById(R.id.stl)).setLoadingMore(true);
        search(activity, "狗");
        waitForTexts(activity, "狗子学会开门");

        SearchActivity again = openSearch();
        // The six distinct words leave five entries, newest first, and the oldest is dropped. The
        // repeated dog search adds no second entry and does not move the existing one.
        assertEquals(Arrays.asList("披萨", "狗", "猫", "雪", "没有这个词"), texts(history(again)));
        // Child 3 is the snow entry. Tapping it refills the search box and runs that search again.
        history(again).getChildAt(3).performClick();
        waitForTexts(again, "雪山日出延时", "小猫第一次见雪");
        assertEquals("雪", ((EditText) again.findViewById(R.id.et_search)).getText().toString());

        // Clearing hides the history block at once, and a fresh search screen starts with no
        // entries, so the stored history was cleared too.
        again.findViewById(R.id.iv_trash).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.rl_history).getVisibility());
        assertEquals(0, history(openSearch()).getChildCount());
    }

    @Test
    public void playHistoryListsAndClears() throws Exception {
        UserInfo user = TestSupport.login("13800000003", "123456");
        UserApi.create(app).addHistory(user.getId(), 3).execute();
        // Post 9 is added last, and it is expected as the first row, so the list shows the latest
        // entry first.
        UserApi.create(app).addHistory(user.getId(), 9).execute();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitForTexts(activity, "雪山日出延时", "深夜食堂红烧肉");
        RecyclerView rv = activity.findViewById(R.id.swipe_target);
        assertTrue(texts(rv.getChildAt(0)).contains("深夜食堂红烧肉"));
        // the server's epoch milliseconds read as this century's date
        assertTrue(texts(rv.getChildAt(0)).stream().anyMatch(text -> text.startsWith("观看于 20")));
        rv.getChildAt(0).performClick();
        // Tapping a row starts the detail screen with that row's post id.
        assertEquals(9, TestSupport.started(activity).getIntExtra("postId", -1));

        activity.findViewById(R.id.tv_del).performClick();
        // The delete button asks for confirmation, and the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        // The history is also empty on the server, not only in the adapter.
        assertEquals(0, UserApi.create(app).getPlayHistory(user.getId(), 1, 20).execute().body().data.pp.size());
    }

    /**
     * Each list title is the text joined with the type number, so waiting for it shows that the
     * activity took its title from the intent. The id extra is added only for the types that need
     * one.
     */
    private PostListActivity openList(int type, String idKey, int id) {
        Intent intent = new Intent(app, PostListActivity.class).putExtra("type", type).putExtra("title", "列表" + type);
        if (idKey != null) {
            intent.putExtra(idKey, id);
        }
        return Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
    }

    @Test
    public void eachPostListTypeListsItsPosts() throws Exception {
        TestSupport.login("13800000001", "123456");
        PostListActivity collection = openList(PostListActivity.TYPE_COLLECTION, null, 0);
        waitForTexts(collection, "列表1", "街头烤串十连吃");
        PostListActivity likes = openList(PostListActivity.TYPE_LIKE, null, 0);
        waitForTexts(likes, "雪山日出延时", "手冲咖啡教程");
        PostListActivity category = openList(PostListActivity.TYPE_CATEGORY, "categoryId", 3);
        waitForTexts(category, "街头烤串十连吃", "手冲咖啡教程");
        // Category 3 holds exactly 6 posts and label 5 holds exactly 4. The counts prove the lists
        // are filtered, not just that a few expected titles appear.
        assertEquals(6, ((RecyclerView) category.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        PostListActivity label = openList(PostListActivity.TYPE_LABEL, "labelId", 5);
        waitForTexts(label, "海边骑行", "篮球花式过人");
        assertEquals(4, ((RecyclerView) label.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
