/*
 * Runs the post review flow through ReviewListActivity and ReviewActivity, and checks every result
 * against the stub server through the app's own PostApi. Robolectric records a started activity
 * without launching it, so each step reads the next started intent, asserts its target class, and
 * builds that activity from the intent. Each test logs the super user in before the first activity
 * is built, so the stored user is already there when the activity is created. In the pager,
 * position 0 holds the pending posts and position 1 holds the reviewed ones.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.click;
import static com.lanvotia.colavideo.TestSupport.page;
import static com.lanvotia.colavideo.TestSupport.row;
import static com.lanvotia.colavideo.TestSupport.texts;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.PublishActivity;
import com.lanvotia.colavideo.activity.ReviewActivity;
import com.lanvotia.colavideo.activity.ReviewListActivity;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Review as the seeded super user and editing a post. Seed posts 23 and 24 wait for review. */
@RunWith(AppTestRunner.class)
public class ReviewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shares the stub server with the app, so posts seeded or read here are the same ones the
     * screens show.
     */
    private final PostApi.PostService posts = PostApi.create(app);

    /**
     * Fails the test when the last started intent targets any other activity. The returned intent
     * is what the caller builds the next activity from.
     */
    private static Intent started(android.app.Activity from, Class<?> type) {
        Intent intent = TestSupport.started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ReviewListActivity openList() throws Exception {
        TestSupport.login("13800000000", "admin123");
        return Robolectric.buildActivity(ReviewListActivity.class).setup().get();
    }
    /**
     * Reads the first 100 newest public posts and keeps only their titles, which is enough for
     * every seeded post.
     */
    private List<String> publicTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (Post p : posts.newest(null, 1, 100).execute().body().data.pp) titles.add(p.getTitle());
        return titles;
    }

    /** Opens the post from the pending list and answers its ReviewActivity once the post shows. */
    private ReviewActivity openReview(ReviewListActivity list, String title) {
        click(row(page(list, 0), title));
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, started(list, ReviewActivity.class))
                .setup().get();
        // The title in tv_content shows that the post's detail has loaded, so the review buttons
        // act on loaded data.
        waitFor(() -> title.contentEquals(((TextView) review.findViewById(R.id.tv_content)).getText()));
        return review;
    }

    @Test
    public void newPostPassedWithRecommendBecomesPublic() throws Exception {
        // The post is seeded before login, so it is already pending when the review list loads.
        posts.newPost(2, "新投稿的小狗", "http://www.video-service.example/files/cover1.png",
                "http://www.video-service.example/files/video1.mp4", 1, 10, null, "Pixel", "1", 2, 0, false).execute();
        TestSupport.login("13800000000", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaching the list through the Mine tab checks that the pending row is shown to the super
        // user and that it starts ReviewListActivity.
        main.findViewById(R.id.rb_mine).performClick();
        click(main.findViewById(R.id.ll_check_pending));
        ReviewListActivity list = Robolectric.buildActivity(ReviewListActivity.class,
                started(main, ReviewListActivity.class)).setup().get();
        ReviewActivity review = openReview(list, "新投稿的小狗");
        // Ticks recommend before passing. The checks below expect state 1 and recommend true on
        // the public post.
        click(review.findViewById(R.id.ll_rec));
        click(review.findViewById(R.id.btn_pass));
        waitFor(review::isFinishing);

        Post post = null;
        for (Post p : posts.newest(null, 1, 100).execute().body().data.pp) {
            if (p.getTitle().equals("新投稿的小狗")) post = p;
        }
        assertEquals(1, (int) post.getState());
        assertTrue(post.getRecommend());
    }

    @Test
    public void declinedPostStaysOutOfBothLists() throws Exception {
        ReviewListActivity list = openList();
        ReviewActivity review = openReview(list, "待审核的旅行视频");
        click(review.findViewById(R.id.btn_decline));
        waitFor(review::isFinishing);
        // Seed post 24 is the travel video. A decline leaves it in state 2, whereas a pass gives
        // state 1.
        assertEquals(2, (int) posts.detail(24, null).execute().body().data.getState());
        assertFalse(publicTitles().contains("待审核的旅行视频"));
    }

    @Test
    public void batchPassOfTwoSelectedPosts() throws Exception {
        ReviewListActivity list = openList();
        View pending = page(list, 0);
        // Discards the row and only waits for the list to load, so batch mode is switched on over
        // rows that are already shown.
        row(pending, "待审核的猫视频");
        click(list.findViewById(R.id.tv_batch));
        click(row(pending, "待审核的猫视频"));
        click(row(pending, "待审核的旅行视频"));
        click(pending.findViewById(R.id.btn_pass));
        RecyclerView rv = pending.findViewById(R.id.swipe_target);
        // Both pending seeds are passed, so the pending list ends with 0 rows and shows its empty
        // view.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.empty).getVisibility());
        assertTrue(publicTitles().contains("待审核的猫视频"));
        assertTrue(publicTitles().contains("待审核的旅行视频"));
    }

    @Test
    public void batchModeReachesThePagesShownAfterARecreate() throws Exception {
        TestSupport.login("13800000000", "admin123");
        // Recreating the activity makes its FragmentManager restore the pages.
        ActivityController<ReviewListActivity> c = Robolectric.buildActivity(ReviewListActivity.class).setup().recreate();
        ReviewListActivity list = c.get();
        // Finds page 0 by the tag FragmentPagerAdapter gives its fragments, so the test checks the
        // restored fragment that is on screen.
        View pending = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0").getView();
        click(list.findViewById(R.id.tv_batch));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_btns).getVisibility());
        click(list.findViewById(R.id.tv_cancel));
        assertEquals(View.GONE, pending.findViewById(R.id.ll_btns).getVisibility());
    }

    @Test
    public void batchDeleteOnTheReviewedPage() throws Exception {
        ReviewListActivity list = openList();
        ((ViewPager) list.findViewById(R.id.vp)).setCurrentItem(1, false);
        // setCurrentItem(1, false) above switches pages without animation, so the reviewed page is
        // created before it is looked up.
        View reviewed = page(list, 1);
        // Takes the first public title, which the reviewed page must show. row() waits until it
        // does.
        String title = publicTitles().get(0);
        View row = row(reviewed, title);
        click(list.findViewById(R.id.tv_batch));
        click(row);
        // On the reviewed page the decline button removes the selected post. The post must leave
        // both this list and the public list.
        click(reviewed.findViewById(R.id.btn_decline));
        waitFor(() -> !texts(reviewed.findViewById(R.id.swipe_target)).contains(title));
        assertFalse(publicTitles().contains(title));
    }

    @Test
    public void reviewedLoadMoreAfterFailuresSkipsNoPage() throws Exception {
        ReviewListActivity list = openList();
        ((ViewPager) list.findViewById(R.id.vp)).setCurrentItem(1, false);
        View reviewed = page(list, 1);
        waitFor(() -> ((RecyclerView) reviewed.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == 20);
        // The expected total is the size of the whole reviewed list read in one request, so the
        // test passes only if the failed load-mores skipped no page.
        TestSupport.loadMoreAfterFailures(reviewed, "postInfo/page", posts.reviewList(1, "", 1, 100).execute().body().data.pp.size());
    }

    @Test
    public void editingThePostsTitle() throws Exception {
        ReviewListActivity list = openList();
        ReviewActivity review = openReview(list, "待审核的猫视频");
        click(review.findViewById(R.id.btn_edit));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                started(review, PublishActivity.class)).setup().get();
        EditText title = publish.findViewById(R.id.et_title);
        // The publish screen opens prefilled with the title of the post under review.
        assertEquals("待审核的猫视频", title.getText().toString());
        title.setText("改过标题的猫视频");
        click(publish.findViewById(R.id.btn_publish));
        waitFor(publish::isFinishing);
        // Seed post 23 is the cat video, and the edit is saved on it on the server.
        assertEquals("改过标题的猫视频", posts.detail(23, null).execute().body().data.getTitle());
    }

    @Test
    public void onlyASuperUserSeesTheReviewRow() throws Exception {
        // Logs in as a user without super rights.
        TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // Waits for the user's name so the Mine page has loaded before the check. Otherwise the
        // row could be hidden only because nothing has loaded yet.
        waitFor(() -> texts(main).contains("小明"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_check_pending).getVisibility());
    }
}
