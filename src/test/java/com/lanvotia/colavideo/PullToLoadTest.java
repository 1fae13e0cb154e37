/*
 * Drives the Home tab's first list page with synthetic touches and checks that a pull-up at the
 * bottom appends the next page and a pull-down at the top reloads page 1. Both tests build
 * MainActivity and take the view of the first child fragment under the Home fragment. They wait
 * for the first 20 rows before acting, so no gesture races the initial load.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.texts;
import static com.lanvotia.colavideo.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanvotia.colavideo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The pull gestures of the lists (SwipeToLoadLayout replacement), on the Home tab's newest posts (22 public, 20 a page). */
@RunWith(AppTestRunner.class)
public class PullToLoadTest {
    /**
     * Uses one uptime value as both down time and event time, and the view's horizontal centre as
     * x. The event goes through dispatchTouchEvent so the layout's own intercept logic sees it,
     * and it is recycled afterwards because MotionEvent.obtain hands out pooled objects.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void failedLoadMoreSkipsNoPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        View page = home.getChildFragmentManager().getFragments().get(0).getView();
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == 20);
        // Both failed attempts must leave the page counter alone, so the successful third attempt
        // ends at exactly 22 rows.
        TestSupport.loadMoreAfterFailures(page, "postInfo/allPostInfoByPage", 22);
    }

    @Test
    public void pullUpAtTheEndLoadsMoreAndPullDownAtTheTopRefreshes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        View page = home.getChildFragmentManager().getFragments().get(0).getView();
        View stl = page.findViewById(R.id.stl);
        RecyclerView rv = page.findViewById(R.id.swipe_target);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);

        // The RecyclerView clamps an oversized scroll at its end, so the list can scroll no
        // further and an upward drag becomes a pull-up.
        rv.scrollBy(0, 1000000);
        touch(stl, MotionEvent.ACTION_DOWN, 400);
        // Ten moves from 400 down to 0 make a 400 px upward drag.
        for (int y = 360; y >= 0; y -= 40) {
            touch(stl, MotionEvent.ACTION_MOVE, y);
        }
        touch(stl, MotionEvent.ACTION_UP, 0);
        // 22 is the 20 rows of page 1 plus the 2 posts left for page 2.
        waitFor(() -> rv.getAdapter().getItemCount() == 22);

        rv.scrollBy(0, -1000000);
        touch(stl, MotionEvent.ACTION_DOWN, 0);
        // Ten moves up to 400 make a 400 px downward drag from the top.
        for (int y = 40; y <= 400; y += 40) {
            touch(stl, MotionEvent.ACTION_MOVE, y);
        }
        // The finger is still down here, so this checks that the header shows the release prompt
        // once the drag has passed the refresh threshold.
        assertTrue(texts(stl).contains(activity.getString(R.string.release_to_refresh)));
        touch(stl, MotionEvent.ACTION_UP, 400);
        // Page 1 again replaces the list.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertTrue(texts(stl).contains(activity.getString(R.string.refresh_complete)));
    }
}
