/*
 * Exercises publishing end to end. MainActivity's add dialog starts a gallery pick, the recorder
 * or the link parser, and each path reaches PublishActivity, whose category dialog, label dialog
 * and publish button are driven here. Video files are written to the cache dir and registered with
 * ShadowMediaMetadataRetriever, so a cover frame and a 61.5 s duration exist for them, and
 * UploadService is bound in process. open polls for the next started activity and builds it from
 * that intent. posts and pending read the server's review list, so each result is checked as the
 * server stored it.
 */
package com.lanvotia.colavideo;

import static com.lanvotia.colavideo.TestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.activity.ParseLinkActivity;
import com.lanvotia.colavideo.activity.PublishActivity;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Publishing a picked, recorded or linked video, and the category and label dialogs. */
@RunWith(AppTestRunner.class)
public class PublishTest {
    /**
     * Base URL under which the served files and pages live.
     */
    private static final String BASE = "http://www.video-service.example/";

    @Test
    public void pickedVideoIsUploadedAndPostedForReview() throws Exception {
        TestSupport.login("13800000001", "123456");
        // 40000 bytes with one byte set to 42, so the comparison with the served copy catches a
        // truncated or zeroed upload.
        byte[] bytes = new byte[40000];
        bytes[7] = 42;
        File video = video("picked.mp4", bytes);
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Binding to UploadService returns this instance's binder, so the upload runs in process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery));
        // The gallery pick is an ACTION_GET_CONTENT request started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked file's file URI is delivered as the pick result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        PublishActivity publish = open(main, PublishActivity.class);

        // The cover comes from the frame that video() registered.
        TestSupport.waitFor(() -> ((ImageView) publish.findViewById(R.id.iv_cover)).getDrawable() != null);
        ((EditText) publish.findViewById(R.id.et_title)).setText("我的小猫");
        // Category index 1 is stored as category id 2, as checked after publishing.
        chooseCategory(publish, 1);
        assertEquals("萌宠", ((TextView) publish.findViewById(R.id.tv_category)).getText().toString());
        // Labels at indexes 0 and 2 end up stored as label ids "1,3".
        chooseLabels(publish, 0, 2);
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.fl_labels)).getChildCount());
        click(publish.findViewById(R.id.btn_publish));

        TestSupport.waitFor(() -> "发布成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isFinishing());
        Post post = pending("我的小猫");
        assertEquals(Integer.valueOf(0), post.getState());
        assertEquals(Integer.valueOf(2), post.getCategoryId());
        assertEquals("1,3", post.getLabelId());
        assertEquals(Integer.valueOf(1), post.getPostType());
        // The registered 61500 ms is 61.5 s, stored as 61 whole seconds.
        assertEquals(Integer.valueOf(61), post.getDuration());
        // The uploaded video must match the 40000 bytes written.
        assertArrayEquals(bytes, fetch(post.getUrl()));
        // The cover is uploaded too and is served under files/.
        assertTrue(post.getImg().startsWith(BASE + "files/") && fetch(post.getImg()).length > 0);
    }

    @Test
    public void recordingNeedsPermissionsThenReachesPublish() throws Exception {
        TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_record));
        // Without the permissions a toast shows, and exactly one activity is started for a result,
        // with request code 1000.
        assertEquals("Some permissions is not approved !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // With the three permissions granted, the record option starts the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.iv_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_record));
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        // The recorder is only created; the result it set during create is handed back to main.
        Activity recorder = Robolectric.buildActivity(AliyunVideoRecorder.class, record.intent).create().get();
        shadowOf(main).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        PublishActivity publish = open(main, PublishActivity.class);
        String path = publish.getIntent().getStringExtra("uri");
        // The recorder's output_path becomes the uri extra and must name a non-empty file.
        assertEquals(shadowOf(recorder).getResultIntent().getStringExtra("output_path"), path);
        assertTrue(new File(path).length() > 0);
        assertEquals("发布视频", ((TextView) publish.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void publishWithoutCategoryIsRefused() throws Exception {
        TestSupport.login("13800000001", "123456");
        PublishActivity publish = upload(video("nocat.mp4", new byte[1000]));
        TestSupport.waitFor(() -> ((ImageView) publish.findViewById(R.id.iv_cover)).getDrawable() != null);
        ((EditText) publish.findViewById(R.id.et_title)).setText("没有分类");
        click(publish.findViewById(R.id.btn_publish));
        // Refused with a toast: the screen stays open and no pending post with that title exists.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertEquals(0, posts("没有分类").size());
    }

    @Test
    public void linkIsParsedAndPublishedAndALinkWithoutVideoIsRefused() throws Exception {
        TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_link));
        ParseLinkActivity parse = open(main, ParseLinkActivity.class);
        EditText link = parse.findViewById(R.id.et_link);

        // The link sits inside other text. This page yields no video, so parsing fails with a
        // toast and no screen is started.
        link.setText("看看这个 " + BASE + "files/novideo.html 很好看");
        click(parse.findViewById(R.id.btn_add));
        TestSupport.waitFor(() -> "解析失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(parse).getNextStartedActivity());

        // The sample page parses into a title, a video URL and a cover URL.
        link.setText("看看这个 " + BASE + "files/sample.html 很好看");
        click(parse.findViewById(R.id.btn_add));
        PublishActivity publish = open(parse, PublishActivity.class);
        assertEquals("示例视频", ((EditText) publish.findViewById(R.id.et_title)).getText().toString());
        chooseCategory(publish, 0);
        click(publish.findViewById(R.id.btn_publish));

        TestSupport.waitFor(() -> "发布成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // After publishing from a link, MainActivity is started.
        assertEquals(MainActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        Post post = pending("示例视频");
        assertEquals(BASE + "files/sample-video.mp4", post.getUrl());
        assertEquals(BASE + "files/sample-cover.png", post.getImg());
        assertEquals(BASE + "files/sample.html", post.getOriginUrl());
        // Linked posts are stored with postType 2, uploads with 1; category index 0 is id 1.
        assertEquals(Integer.valueOf(2), post.getPostType());
        assertEquals(Integer.valueOf(1), post.getCategoryId());
    }

    @Test
    public void labelDialogStopsAtFour() throws Exception {
        TestSupport.login("13800000001", "123456");
        PublishActivity publish = upload(video("labels.mp4", new byte[1000]));
        click(publish.findViewById(R.id.ll_choose_label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup labels = dialog.findViewById(R.id.fl_labels);
        // Six labels are loaded.
        TestSupport.waitFor(() -> labels.getChildCount() == 6);
        // Of five clicks only four take effect, so index 4 stays inactive.
        for (int i = 0; i < 5; i++) {
            click(labels.getChildAt(i));
        }
        assertFalse(labels.getChildAt(4).isActivated());
        // Deselecting index 1 frees a slot, so index 5 can be activated.
        click(labels.getChildAt(1));
        click(labels.getChildAt(5));
        assertTrue(labels.getChildAt(5).isActivated());
        click(dialog.findViewById(R.id.btn_confirm));
        // Four labels are kept: indexes 0, 2, 3 and 5.
        assertEquals(4, ((ViewGroup) publish.findViewById(R.id.fl_labels)).getChildCount());
        assertEquals("热门", ((TextView) ((ViewGroup) publish.findViewById(R.id.fl_labels)).getChildAt(0)).getText().toString());
    }

    @Test
    public void pickedVideoArrivesAfterMainWasRecreated() throws Exception {
        TestSupport.login("13800000001", "123456");
        File video = video("again.mp4", new byte[1000]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.iv_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery));
        // The request code is kept so the result can be delivered after recreation.
        int code = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        // recreate() replaces the activity, and the result goes to the new instance by its request
        // code.
        MainActivity main = controller.recreate().get();
        shadowOf(main).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(video.getPath(), open(main, PublishActivity.class).getIntent().getStringExtra("uri"));
    }

    @Test
    public void coverPickedFromAProviderWithoutPathKeepsTheCover() throws Exception {
        TestSupport.login("13800000001", "123456");
        PublishActivity publish = upload(video("cover.mp4", new byte[1000]));
        ImageView cover = publish.findViewById(R.id.iv_cover);
        TestSupport.waitFor(() -> cover.getDrawable() != null);
        Drawable before = cover.getDrawable();
        click(publish.findViewById(R.id.btn_change_cover));
        // Item 1 of the cover dialog starts an image pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A content URI with no file path behind it.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://some.provider/images/7")));
        // The cover keeps the drawable it had before the pick.
        assertSame(before, cover.getDrawable());
    }

    @Test
    public void editingAPostWithoutCategoryWhoseCoverFailsToLoad() throws Exception {
        // A pending post with no category, whose cover URL points at a file that does not exist.
        PostApi.create(RuntimeEnvironment.getApplication()).newPost(2, "无分类", BASE + "files/gone.png",
                BASE + "files/video1.mp4", 1, 10, null, "Pixel", null, null, 0, false).execute();
        // Editing passes the stored Post as an extra, together with the edit type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putExtra("post", pending("无分类")).putExtra("type", PublishActivity.TYPE_EDIT);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        System.gc(); // the image loader keeps its target only weakly, and answers after a delay on the clock
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((ImageView) publish.findViewById(R.id.iv_cover)).getDrawable() != null;
        });
        // Choosing a category makes the post valid; in edit mode publishing toasts a submitted
        // message and finishes.
        chooseCategory(publish, 0);
        click(publish.findViewById(R.id.btn_publish));
        TestSupport.waitFor(publish::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** A video file whose frame and duration (61.5 s) the media framework stand-in reports. */
    private static File video(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // A 32 × 18 frame at time 1 serves as the cover source.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        // Duration in milliseconds as a string: 61500 ms is 61.5 s.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        return file;
    }

    private static PublishActivity upload(File video) {
        // Opens PublishActivity in upload mode directly on a local file path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putExtra("uri", video.getPath()).putExtra("type", PublishActivity.TYPE_UPLOAD);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    /** Waits until from starts an activity of the given class and brings it up. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // One-slot array, so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        // A picker started for a result stays in the list of started activities: skip it.
        TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        // Fails if the screen that was started is of another class.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static void chooseCategory(PublishActivity publish, int index) {
        click(publish.findViewById(R.id.ll_choose_category));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup categories = dialog.findViewById(R.id.fl_category);
        // Categories load asynchronously, so wait until the dialog has rows.
        TestSupport.waitFor(() -> categories.getChildCount() > 0);
        click(categories.getChildAt(index));
        // Choosing a category closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static void chooseLabels(PublishActivity publish, int... indexes) {
        click(publish.findViewById(R.id.ll_choose_label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup labels = dialog.findViewById(R.id.fl_labels);
        TestSupport.waitFor(() -> labels.getChildCount() > 0);
        for (int i : indexes) {
            click(labels.getChildAt(i));
        }
        // Chosen labels take effect only on confirm.
        click(dialog.findViewById(R.id.btn_confirm));
    }

    /** Posts waiting for review (state 0) with that title, as the server holds them. */
    private static List<Post> posts(String title) throws Exception {
        return PostApi.create(RuntimeEnvironment.getApplication()).reviewList(0, title, 1, 20).execute().body().data.pp;
    }

    private static Post pending(String title) throws Exception {
        List<Post> posts = posts(title);
        // Exactly one match, so the title identifies the post.
        assertEquals(1, posts.size());
        return posts.get(0);
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream even when an assertion or read fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
