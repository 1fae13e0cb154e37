/*
 * Covers the screens that Mine's rows open for the logged-in user with id 2: comments and replies,
 * follows and fans, and uploads by review state. openFromMine logs in, builds MainActivity, clicks
 * a row and builds the started screen from its intent. The tests then read pager pages with
 * TestSupport.page and find rows by text with TestSupport.row, comparing them with direct
 * CommentApi, UserApi and PostApi calls. Several tests change server state first, by unfollowing
 * or adding comments, posts and fans, so the expected counts are the seed plus those changes.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.page;
import static com.lanvotia.colavideo.TestSupport.row;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.MyCommentActivity;
import com.lanvotia.colavideo.activity.MyFollowActivity;
import com.lanvotia.colavideo.activity.MyUploadActivity;
import com.lanvotia.colavideo.activity.ProfileActivity;
import com.lanvotia.colavideo.api.CommentApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My comments and replies, my follows and fans, my uploads, opened from Mine's rows. */
@RunWith(AppTestRunner.class)
public class MyListsTest {
    /**
     * Application context for the direct API calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Logs in as 小明 (id 2), opens Mine and taps the row; answers the screen it opened. */
    private static <T extends Activity> T openFromMine(int row, Class<T> type) throws Exception {
        TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(row).performClick();
        Intent intent = TestSupport.started(main);
        // Fails at once if the row opened some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so any extras the row set reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The RecyclerView inside a page's swipe-to-load layout.
     */
    private static RecyclerView list(View page) {
        return page.findViewById(R.id.swipe_target);
    }
    @Test
    public void myCommentsAndRepliesToMe() throws Exception {
        MyCommentActivity activity = openFromMine(R.id.ll_comment, MyCommentActivity.class);
        // User 2's first pages of own comments and of replies, fetched directly for comparison.
        List<Comment> mine = CommentApi.create(app).myComment(2, 1, 20).execute().body().data.pp;
        List<Comment> replies = CommentApi.create(app).myReply(2, 1, 20).execute().body().data.pp;
        // The seed gives this user three comments and one reply, and the pages must show exactly
        // those.
        assertEquals(3, mine.size());
        assertEquals(1, replies.size());
        View comments = page(activity, 0);
        View replyPage = page(activity, 1);
        // Both pages load on their own, so wait until each holds its full count.
        waitFor(() -> list(comments).getAdapter().getItemCount() == 3 && list(replyPage).getAdapter().getItemCount() == 1);
        for (Comment c : mine) {
            // Each seeded comment must be findable by its content on the first page.
            row(comments, c.getContent());
        }
        // The reply row shows who replied, the "replied to me" label and the title of the post it
        // belongs to.
        View reply = row(replyPage, replies.get(0).getContent());
        List<String> shown = texts(reply);
        assertTrue(shown.contains("小红"));
        assertTrue(shown.contains("回复了我"));
        assertTrue(shown.contains(replies.get(0).getPostInfo().getTitle()));

        reply.performClick();
        Intent detail = TestSupport.started(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a reply opens that post's detail with postId as an int extra. The -1 default
        // makes a missing extra fail the comparison.
        assertEquals((int) replies.get(0).getPostId(), detail.getIntExtra("postId", -1));
    }

    @Test
    public void unfollowFromTheListAndFollowOnAProfile() throws Exception {
        // 小明 stops following 小红 first, so 小红 is a fan not followed back.
        UserApi.UserService users = UserApi.create(app);
        // The follow of user 3 is cancelled through its followId, so user 3 stays only a fan.
        for (UserInfo u : users.myFollow(2, 1, 20).execute().body().data.pp) {
            if (u.getId() == 3) users.cancelFollow(u.getFollowId()).execute();
        }
        MyFollowActivity activity = openFromMine(R.id.ll_follow, MyFollowActivity.class);
        View follows = page(activity, 0);
        View fans = page(activity, 1);
        // After that, the follow list has one entry and the fans list has two.
        waitFor(() -> list(follows).getAdapter().getItemCount() == 1 && list(fans).getAdapter().getItemCount() == 2);

        View aqiang = row(follows, "阿强");
        assertTrue(texts(aqiang).contains("取消关注"));
        // Unfollowing flips the row's label to follow, and the server's follow list becomes empty.
        aqiang.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> texts(row(follows, "阿强")).contains("关注"));
        assertEquals(0, users.myFollow(2, 1, 20).execute().body().data.pp.size());

        View xiaohong = row(fans, "小红");
        assertTrue(texts(xiaohong).contains("关注"));
        // Tapping a fan opens ProfileActivity for a result.
        xiaohong.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, forResult.intent).setup().get();
        View follow = profile.findViewById(R.id.btn_follow);
        waitFor(() -> texts(profile).contains("小红"));
        follow.performClick();
        // The follow button hides once the follow succeeds.
        waitFor(() -> follow.getVisibility() == View.GONE);
        profile.finish();
        // The profile's result is delivered by hand, so the fans list can refresh the row.
        shadowOf(activity).receiveResult(forResult.intent, shadowOf(profile).getResultCode(),
                shadowOf(profile).getResultIntent());

        // The fan row now reads followed, and the server holds one follow, of user 3.
        assertTrue(texts(row(fans, "小红")).contains("已关注"));
        List<UserInfo> now = users.myFollow(2, 1, 20).execute().body().data.pp;
        assertEquals(1, now.size());
        assertEquals(3, (int) now.get(0).getId());
    }

    @Test
    public void uploadsByStateAndDelete() throws Exception {
        MyUploadActivity activity = openFromMine(R.id.ll_upload, MyUploadActivity.class);
        PostApi.PostService posts = PostApi.create(app);
        // The second argument is the review state: 1 here, and 0 for the waiting list checked
        // after the delete.
        List<Post> published = posts.myUpload(2, 1, 1, 20).execute().body().data.pp;
        View publishedPage = page(activity, 0);
        View waitingPage = page(activity, 1);
        waitFor(() -> list(publishedPage).getAdapter().getItemCount() == published.size());
        row(publishedPage, published.get(0).getTitle());
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2, false);
        // The third page is created only after the switch, and its empty view shows because that
        // state has no posts.
        waitFor(() -> page(activity, 2) != null
                && page(activity, 2).findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        View waiting = row(waitingPage, "待审核的猫视频");
        waiting.findViewById(R.id.tv_delete).performClick();
        // The delete asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(waitingPage).getAdapter().getItemCount() == 0);
        // The waiting list is empty on the server, and a detail lookup of id 23 now reports
        // failure.
        assertEquals(0, posts.myUpload(2, 0, 1, 20).execute().body().data.pp.size());
        assertFalse(posts.detail(23, null).execute().body().success);
    }

    @Test
    public void loadMoreAfterFailuresSkipsNoPage() throws Exception {
        // 21 each for 小明: comments, published uploads, fans
        PostApi.PostService posts = PostApi.create(app);
        UserApi.UserService users = UserApi.create(app);
        // Adds 18 comments, so with the seed's 3 the total is 21, one more than a page of 20.
        for (int i = 0; i < 18; i++) CommentApi.create(app).comment(1, null, 2, null, "评论" + i).execute();
        // Adds 14 posts to reach 21 published uploads.
        for (int i = 0; i < 14; i++) posts.newPost(2, "视频" + i, null, "http://www.video-service.example/files/video1.mp4",
                1, 10, null, "Pixel", "1", 2, 1, false).execute();
        for (int i = 0; i < 19; i++) {
            Map<String, Object> fan = new HashMap<>();
            fan.put("qqUid", "fan" + i);
            // Each fan is a new account created by ssoLogin with a distinct qqUid that then
            // follows user 2; 19 such accounts bring the fans to 21.
            users.follow(users.ssoLogin(fan).execute().body().data.getId(), 2).execute();
        }
        View comments = page(openFromMine(R.id.ll_comment, MyCommentActivity.class), 0);
        // The first page holds 20 of the 21. loadMoreAfterFailures must then reach 21 while
        // requests to that endpoint fail.
        waitFor(() -> list(comments).getAdapter().getItemCount() == 20);
        TestSupport.loadMoreAfterFailures(comments, "commentInfo/allMyComment", 21);
        View uploads = page(openFromMine(R.id.ll_upload, MyUploadActivity.class), 0);
        waitFor(() -> list(uploads).getAdapter().getItemCount() == 20);
        TestSupport.loadMoreAfterFailures(uploads, "reviewInfo/allPostInfoByState", 21);
        View fans = page(openFromMine(R.id.ll_follow, MyFollowActivity.class), 1);
        waitFor(() -> list(fans).getAdapter().getItemCount() == 20);
        TestSupport.loadMoreAfterFailures(fans, "followInfo/userFans", 21);
    }
}
