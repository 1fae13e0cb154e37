package com.lanvotia.colavideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the stub server, waiting for the app's calls, a logged-in user, the screen's texts. */
public final class TestSupport {
    private TestSupport() {}

    public static StubServer server() {
        return AppTestRunner.server;
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the app's own api and stores the user, as LoginActivity does. */
    public static UserInfo login(String phone, String password) throws Exception {
        UserInfo user = UserApi.create(RuntimeEnvironment.getApplication()).login(phone, password).execute().body().data;
        UserStore.getStore(RuntimeEnvironment.getApplication()).updateUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Every text shown below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** A tap, then the main looper runs what it posted. */
    public static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at that position of the activity's pager. */
    public static View page(FragmentActivity activity, int position) {
        ViewPager vp = activity.findViewById(R.id.vp);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(position).getView();
    }

    /** The row of the list below root that shows the text, once it shows. */
    public static View row(View root, String text) {
        RecyclerView rv = root.findViewById(R.id.swipe_target);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (texts(rv.getChildAt(i)).contains(text)) return (found[0] = rv.getChildAt(i)) != null;
            }
            return false;
        });
        return found[0];
    }

    /** The activity the given one started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Load more fails on an HTTP error, then on a dropped connection; the next one still brings the rest. */
    public static void loadMoreAfterFailures(View page, String path, int total) {
        SwipeToLoadLayout stl = page.findViewById(R.id.stl);
        String done = page.getContext().getString(R.string.complete_load_more);
        for (int fail : new int[] {500, 0, -1}) {
            if (fail < 0) server().failing.remove(path);
            else server().failing.put(path, fail);
            stl.setLoadingMore(true);
            waitFor(() -> texts(stl).contains(done));
        }
        assertEquals(total, ((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
