// Replacement for the image-chooser library's video picker: asks the system for a video and hands back a file path.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoChooserManager {
    private final Activity activity;
    private final int requestCode;
    private Bundle extras;
    private VideoChooserListener listener;

    public VideoChooserManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setVideoChooserListener(VideoChooserListener listener) {
        this.listener = listener;
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Turns the picked Uri into a file path off the main thread; the listener hears on the main thread.
     */
    public void submit(int requestCode, Intent data) {
        final Uri uri = data == null ? null : data.getData();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final ChosenVideo video = new ChosenVideo(toPath(uri));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVideoChosen(video);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    private String toPath(Uri uri) throws Exception {
        if (uri == null) {
            throw new IllegalArgumentException("no video picked");
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content Uri is copied into the app's cache so the caller gets a plain file.
        File file = new File(activity.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IllegalArgumentException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
