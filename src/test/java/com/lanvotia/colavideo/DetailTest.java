/*
 * Opens a post's detail screen, and the comment screen it leads to, against the per-test server.
 * Each tap is checked both on screen and through direct API reads. The fixed ids name the viewer,
 * the post and its author. open() optionally logs the viewer in and waits until a seeded comment
 * is listed, so every tap happens after loading. server() and comments() read the post and its
 * comments as the viewer sees them, while header() and send() reach the list's first row and the
 * comment box. The tall screen qualifier gives the list room to lay out more rows at once.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.row;
import static com.lanvotia.colavideo.TestSupport.texts;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.activity.CommentDetailActivity;
import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.api.CommentApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.PlayHistory;
import com.lanvotia.colavideo.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Post detail and its comments: 阿强 (id 4) watches 小红's post 2 "街头烤串十连吃". */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DetailTest {
    /**
     * Ids of seeded server records; phone 13800000003 logs in as VIEWER, which is why open() and
     * later tests log in with that number.
     */
    private static final int VIEWER = 4, POST = 2, AUTHOR = 3;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits for a seeded comment's text so callers start from a fully loaded post and comment
     * list; with login false the screen is used by a guest.
     */
    private DetailActivity open(boolean login) throws Exception {
        if (login) {
            TestSupport.login("13800000003", "123456");
        }
        Intent intent = new Intent(app, DetailActivity.class).putExtra("postId", POST);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> texts(activity).contains("看饿了"));
        return activity;
    }

    /**
     * Reads the post as VIEWER, so per-user fields such as the praise and collection ids reflect
     * VIEWER's own state.
     */
    private Post server() throws Exception {
        return PostApi.create(app).detail(POST, VIEWER).execute().body().data;
    }

    /**
     * Exactly one argument is used: a non-null postId lists the post's top-level comments,
     * otherwise the replies to commentId; both read page 1 with 20 rows, and the tests below
     * expect the newest entry first.
     */
    private static List<Comment> comments(Integer postId, Integer commentId) throws Exception {
        CommentApi.CommentService api = CommentApi.create(RuntimeEnvironment.getApplication());
        return (postId != null ? api.postComments(VIEWER, postId, 1, 20) : api.commentComments(VIEWER, commentId, 1, 20))
                .execute().body().data.pp;
    }
    /** The list's header: the post, or the comment whose replies are listed. */
    static View header(Activity activity) {
        // Child 0 is the first laid-out row, which is the header only while the list is scrolled
        // to the top.
        return ((RecyclerView) activity.findViewById(R.id.swipe_target)).getChildAt(0);
    }

    private static void send(Activity activity, String text) {
        EditText et = activity.findViewById(R.id.et_comment);
        et.setText(text);
        // The screen submits when the send IME action fires on the box; no button is involved.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void detailShowsThePostAndRecordsThePlay() throws Exception {
        DetailActivity activity = open(true);
        List<String> shown = texts(activity);
        // Expects title, author, play count 294, like count 106 and the tags, plus a seeded reply
        // shown as name and text.
        assertTrue(shown.containsAll(Arrays.asList("街头烤串十连吃", "小红", "294次播放", "106", "生活", "日常")));
        assertTrue(shown.contains("小红：来吃啊"));
        JZVideoPlayerStandard player = activity.findViewById(R.id.player);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Opening counts a play, so the server's 294 must become 295, and the post must head
        // VIEWER's play history; exceptions are rethrown unchecked because the lambda cannot throw
        // checked ones.
        waitFor(() -> {
            try {
                return server().getPlayNum() == 295;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<PlayHistory> history = UserApi.create(app).getPlayHistory(VIEWER, 1, 20).execute().body().data.pp;
        assertEquals(POST, (int) history.get(0).getPostId());
    }

    @Test
    public void likeThenUnlike() throws Exception {
        DetailActivity activity = open(true);
        TextView like = header(activity).findViewById(R.id.tv_like);
        like.performClick();
        // The waits assume the view is disabled while the call runs and re-enabled with its new
        // state; the count goes from 106 to 107.
        waitFor(() -> like.isActivated() && like.isEnabled());
        assertEquals("107", like.getText().toString());
        assertNotNull(server().getPraiseId());
        assertEquals(107, (int) server().getPraiseNum());

        like.performClick();
        // Unliking restores 106 and clears the praise id on the server.
        waitFor(() -> !like.isActivated() && like.isEnabled());
        assertEquals("106", like.getText().toString());
        assertNull(server().getPraiseId());
    }

    @Test
    public void collectThenUncollect() throws Exception {
        DetailActivity activity = open(true);
        TextView star = activity.findViewById(R.id.tv_star);
        star.performClick();
        waitFor(() -> star.isActivated() && star.isEnabled());
        assertNotNull(server().getCollectionId());
        // The collected post must be the first entry of VIEWER's collection list.
        assertEquals(POST, (int) UserApi.create(app).getUserCollection(VIEWER, 1, 20).execute().body().data.pp.get(0).getId());

        star.performClick();
        waitFor(() -> !star.isActivated() && star.isEnabled());
        assertNull(server().getCollectionId());
    }

    @Test
    public void followTheAuthor() throws Exception {
        DetailActivity activity = open(true);
        View follow = header(activity).findViewById(R.id.ll_follow);
        // The follow control is waited on until visible, as it appears after loading; after the
        // tap it hides and the follow is checked on the server.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(WatchingTest.following(VIEWER, AUTHOR));
    }

    @Test
    public void loggedOutTapsGoToLoginAndChangeNothing() throws Exception {
        DetailActivity activity = open(false);
        // For a guest, each of like, collect and follow must start LoginActivity and change
        // nothing: the like stays off and the server count stays 106.
        View[] taps = {header(activity).findViewById(R.id.tv_like), activity.findViewById(R.id.tv_star),
                header(activity).findViewById(R.id.ll_follow)};
        for (View tap : taps) {
            tap.performClick();
            waitFor(tap::isEnabled);
            assertEquals(LoginActivity.class.getName(), TestSupport.started(activity).getComponent().getClassName());
        }
        assertFalse(taps[0].isActivated());
        assertEquals(106, (int) server().getPraiseNum());
    }

    @Test
    public void shareCountsOnTheServer() throws Exception {
        DetailActivity activity = open(true);
        activity.findViewById(R.id.tv_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // Choosing the WeChat option in the share dialog must be counted on the server, whose
        // share count must reach 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.wx).performClick();
        waitFor(() -> {
            try {
                return server().getShareNum() == 3;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void commentThenReplyToThatComment() throws Exception {
        DetailActivity activity = open(true);
        send(activity, "好吃吗");
        // row() finds the list row holding that text, proving the comment is shown; on the server
        // it is then the newest comment.
        View row = row(activity.getWindow().getDecorView(), "好吃吗");
        Comment mine = comments(POST, null).get(0);
        assertEquals("好吃吗", mine.getContent());

        // Replying to a comment sets the hint to reply to its writer; the reply is filed under
        // that comment and, addressed to the comment itself, carries no target user id.
        row.findViewById(R.id.tv_reply).performClick();
        assertEquals("回复阿强", ((EditText) activity.findViewById(R.id.et_comment)).getHint().toString());
        send(activity, "很好吃");
        row(activity.getWindow().getDecorView(), "阿强：很好吃");
        Comment reply = comments(null, mine.getId()).get(0);
        assertEquals("很好吃", reply.getContent());
        assertNull(reply.getToUserId());
    }

    @Test
    public void commentDetailListsRepliesLikesAndReplies() throws Exception {
        DetailActivity detail = open(true);
        // A seeded comment's more link opens CommentDetailActivity, built here from the intent the
        // detail screen started.
        row(detail.getWindow().getDecorView(), "看饿了").findViewById(R.id.tv_more).performClick();
        Intent intent = TestSupport.started(detail);
        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        View reply = row(activity.getWindow().getDecorView(), "回复 小明：来吃啊");

        TextView like = header(activity).findViewById(R.id.tv_like);
        like.performClick();
        waitFor(() -> like.isActivated() && like.isEnabled());
        // Liking the comment in the header raises its count to 4, and the post's newest comment
        // gets a praise id.
        assertEquals("4", like.getText().toString());
        assertNotNull(comments(POST, null).get(0).getPraiseId());

        // Replying to a reply addresses that reply's writer, so the new reply under comment 5
        // carries toUserId AUTHOR.
        reply.findViewById(R.id.tv_reply).performClick();
        send(activity, "下次一起");
        row(activity.getWindow().getDecorView(), "回复 小红：下次一起");
        Comment sent = comments(null, 5).get(0);
        assertEquals(AUTHOR, (int) sent.getToUserId());
    }

    @Test
    public void refusedLikeUnlikeAndCollectChangeNothing() throws Exception {
        DetailActivity activity = open(true);
        TextView like = header(activity).findViewById(R.id.tv_like), star = activity.findViewById(R.id.tv_star);
        // From here the save endpoints for likes and collections answer 500; each tap must end
        // enabled and still not activated.
        TestSupport.server().failing.put("praiseInfo/save", 500);
        TestSupport.server().failing.put("collectionInfo/save", 500);
        for (TextView tap : new TextView[]{like, star}) {
            tap.performClick();
            waitFor(tap::isEnabled);
            assertFalse(tap.isActivated());
        }
        // With failures cleared a like succeeds; a failing delete must then leave it activated.
        TestSupport.server().failing.clear();
        like.performClick();
        waitFor(() -> like.isActivated() && like.isEnabled());
        TestSupport.server().failing.put("praiseInfo/del", 500);
        like.performClick();
        waitFor(like::isEnabled);
        assertTrue(like.isActivated());
    }

    @Test
    public void shareStarAndSendWaitForThePostOpenedById() throws Exception {
        TestSupport.login("13800000003", "123456");
        // With the detail call failing the post never loads, so share, star and send must do
        // nothing: star stays enabled and the post keeps its single seeded comment.
        TestSupport.server().failing.put("postInfo/detail", 500);
        Intent intent = new Intent(app, DetailActivity.class).putExtra("postId", POST);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TestSupport.click(activity.findViewById(R.id.tv_share));
        TestSupport.click(activity.findViewById(R.id.tv_star));
        send(activity, "先评论");
        assertTrue(activity.findViewById(R.id.tv_star).isEnabled());
        assertEquals(1, comments(POST, null).size());
    }

    /** A guest who logs in from the like buttons likes on coming back; replies page on after a failed load. */
    @Test
    public void guestLogsInFromTheLikeButtonsAndCommentDetailRecoversFromFailures() throws Exception {
        // Adds 20 replies to comment 5 through the API, so its reply list runs past one page of
        // 20.
        for (int i = 0; i < 20; i++) {
            CommentApi.create(app).comment(null, 5, AUTHOR, null, "回复" + i).execute();
        }
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("postId", POST)).setup();
        row(detail.get().getWindow().getDecorView(), "看饿了").findViewById(R.id.tv_more).performClick();
        ActivityController<CommentDetailActivity> c = Robolectric.buildActivity(CommentDetailActivity.class,
                TestSupport.started(detail.get())).setup();
        // Both like buttons, on the post header and on the comment header, are tapped as a guest;
        // each must come back enabled, and the comment screen must start LoginActivity.
        List<TextView> likes = Arrays.asList(header(detail.get()).findViewById(R.id.tv_like), header(c.get()).findViewById(R.id.tv_like));
        for (TextView like : likes) {
            like.performClick();
            waitFor(like::isEnabled);
        }
        assertEquals(LoginActivity.class.getName(), TestSupport.started(c.get()).getComponent().getClassName());
        // After logging in, pausing and resuming both screens lets the next tap on each like
        // succeed.
        TestSupport.login("13800000003", "123456");
        detail.pause().resume();
        c.pause().resume();
        for (TextView like : likes) {
            like.performClick();
            waitFor(() -> like.isActivated() && like.isEnabled());
        }

        CommentDetailActivity activity = c.get();
        RecyclerView rv = activity.findViewById(R.id.swipe_target);
        SwipeToLoadLayout stl = activity.findViewById(R.id.stl);
        // The first load fills the adapter to 21 items before paging is tried.
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        // With the replies path now failing, loading more must end with the load-more-complete
        // text instead of new rows.
        TestSupport.server().failing.put("commentInfo/allByCommentId", 0);
        stl.setLoadingMore(true);
        waitFor(() -> texts(stl).contains(activity.getString(R.string.complete_load_more)));
        // A failing save must show the comment-failed toast.
        TestSupport.server().failing.put("commentInfo/save", 0);
        send(activity, "发不出去");
        waitFor(() -> "评论失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server().failing.clear();
        // Once failures are cleared, loading more works again and adds one row, from 21 to 22.
        stl.setLoadingMore(true);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
    }
}
