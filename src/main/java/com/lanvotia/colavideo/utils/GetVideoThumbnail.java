/*
 * Loads one frame from a video on a background thread with MediaMetadataRetriever and hands it to
 * a listener on the main thread. doInBackground picks the network or local path from the uri's
 * prefix, and each path releases the retriever in finally. onPostExecute calls the listener only
 * when both the bitmap and the listener are non-null, so a failed load produces no callback at
 * all.
 */
package com.lanvotia.colavideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

public class GetVideoThumbnail extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private String uri;

    public interface OnGetVideoThumbnailListner {
        void onVideoThumbnail(Bitmap bitmap);
    }

    private OnGetVideoThumbnailListner onGetVideoThumbnailListner;

    public GetVideoThumbnail(Context context, String uri, OnGetVideoThumbnailListner onGetVideoThumbnailListner) {
        this.context = context;
        this.uri = uri;
        this.onGetVideoThumbnailListner = onGetVideoThumbnailListner;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap bitmap;
        // Any uri starting with "http", including "https", takes the network path with an empty
        // header map; anything else is treated as a file path.
        if (uri.startsWith("http")) {
            bitmap = getNetVideoInfo(uri);
        } else {
            bitmap = getLocalVideoInfo(uri);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (null != bitmap && null != onGetVideoThumbnailListner) {
            onGetVideoThumbnailListner.onVideoThumbnail(bitmap);
        }
    }

    /**
     * 获取本地视频缩略图
     */
    private Bitmap getLocalVideoInfo(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(url);
            //获取一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                // release is wrapped too, so a failure while freeing the retriever does not
                // replace the result.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 获取网络视频缩略图
     */
    private Bitmap getNetVideoInfo(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(url, new HashMap<String, String>());
            //获取一帧图片
            bitmap = retriever.getFrameAtTime();
            return bitmap;
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
