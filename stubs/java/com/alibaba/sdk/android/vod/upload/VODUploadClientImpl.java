// Replacement for the VOD upload client: PUTs each file to the address and auth the server handed out.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class VODUploadClientImpl implements VODUploadClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String[]> auths = new IdentityHashMap<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        // The VodInfo metadata is dropped in this stub, while the SDK's client sends it along with
        // the video.
        files.add(new UploadFileInfo(filePath));
    }

    @Override
    public synchronized void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        auths.put(info, new String[]{uploadAuth, uploadAddress});
    }

    private synchronized String[] authOf(UploadFileInfo info) {
        return auths.get(info);
    }

    /**
     * Uploads the queued files in turn on a background thread. Each file first gets onUploadStarted
     * (where the caller sets its auth and address), then progress and its result.
     */
    @Override
    public void start() {
        final List<UploadFileInfo> queue = new ArrayList<>(files);
        files.clear();
        new Thread() {
            @Override
            public void run() {
                for (UploadFileInfo info : queue) {
                    upload(info);
                }
            }
        }.start();
    }

    private void upload(final UploadFileInfo info) {
        final CountDownLatch started = new CountDownLatch(1);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadStarted(info);
                started.countDown();
            }
        });
        try {
            started.await();
            String[] auth = authOf(info);
            if (auth == null) {
                fail(info, "NoAuth", "no upload auth and address set");
                return;
            }
            File file = new File(info.getFilePath());
            final long total = file.length();
            // The address is opened as a plain URL and the auth is sent as a raw header; the SDK's
            // client decodes both from Base64 and uploads through OSS.
            HttpURLConnection connection = (HttpURLConnection) new URL(auth[1]).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", auth[0]);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final long uploaded = sent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadProgress(info, uploaded, total);
                        }
                    });
                }
            }
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            connection.disconnect();
            if (code / 100 != 2) {
                fail(info, String.valueOf(code), message);
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onUploadSucceed(info);
                }
            });
        } catch (Exception e) {
            // Every error fails the file at once here, with no retry and no onUploadTokenExpired
            // call as the SDK's client makes.
            fail(info, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void fail(final UploadFileInfo info, final String code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFailed(info, code, message);
            }
        });
    }
}
