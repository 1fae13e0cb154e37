/*
 * Runs as a bound service that publishes a video file through the VOD upload client and then
 * creates a post for it. A caller binds, gets MyBinder from onBind and calls upload; the upload
 * client reports progress, which is shown in a single progress notification. When the video upload
 * succeeds, the cover Bitmap is compressed to JPEG and sent through CommonApi, and the first
 * returned string goes to PostApi.newPost along with the stored user's id. The progress field and
 * the notification are shared by every upload on this instance, and the listener runs only after
 * the post is created.
 */
package com.lanvotia.colavideo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends Service {
	/**
	 * One binder instance, returned from every onBind call.
	 */
	private final IBinder binder = new MyBinder();
	private NotificationManager notificationManager;
	/**
	 * Reused by updateProgress so that each notify replaces the previous progress notification
	 * instead of adding a new one.
	 */
	private final int NOTIFICATION_ID = 12345;
	private int progress = 0;
	/**
	 * Null until setOnFinishListener is called; it is invoked only when newPost reports success.
	 */
	private OnFinishListener onFinishListener;

	public class MyBinder extends Binder {
		/**
		 * Gives a bound client the service itself, for example to call setOnFinishListener.
		 */
		public UploadService getService(){
			return UploadService.this;
		}

		/**
		 * Chains three asynchronous steps, each started only from the success callback of the one
		 * before: video upload, cover image upload, then post creation; any failure shows a toast
		 * and stops the chain.
		 */
		public void upload(String uploadAuth, String uploadAddress, String videoUri, int duration, String
				originUrl, final Bitmap cover, final String title, final String videoId, final String labelId, Integer
				category, Integer state, boolean recommend) {
			// Built on each call and declared final so the callback can reach it in
			// onUploadStarted.
			final VODUploadClient uploader = new VODUploadClientImpl(getBaseContext());
			VODUploadCallback callback = new VODUploadCallback() {
				@Override
				public void onUploadSucceed(UploadFileInfo info) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG setting; cover must be non-null here,
					// because it is only touched once the video has finished uploading.
					cover.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] datas = baos.toByteArray();
					RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
							datas);

					// Sent under the form field "image", with a file name made from the current
					// time in milliseconds, such as 12345.jpg.
					MultipartBody.Part file =
							MultipartBody.Part.createFormData("image", System
									.currentTimeMillis() + ".jpg", requestFile);

					CommonApi.create(getBaseContext()).uploadFile(file).enqueue(new Callback<Result<String[]>>() {
						@Override
						public void onResponse(@NonNull Call<Result<String[]>> call, @NonNull Response<Result<String[]>>
								response) {
							// The progress notification is removed as soon as the cover upload
							// answers, before the post is created.
							clearNotification();
							// Success needs both an HTTP success status and the body's success
							// flag; any other outcome ends with a failure toast.
							if (response.isSuccessful() && response.body().success) {
								UserInfo userInfo = UserStore.getStore(getBaseContext()).getUserInfo();
								// data[0], the first string returned by the cover upload, is
								// passed to newPost together with the stored user's id and the
								// device name from Utils.
								PostApi.create(getBaseContext()).newPost(userInfo.getId()
										, title, response.body().data[0], videoId, 1, duration, originUrl, Utils
												.getPhoneName(), labelId	, category, state, recommend)
										.enqueue(new Callback<Result<String>>() {
									@Override
									public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
										if (response.isSuccessful() && response.body().success) {
											ToastUtils.s(getBaseContext(), "发布成功，等待审核");
											if (onFinishListener != null) {
												onFinishListener.onFinish();
											}
										} else {
											ToastUtils.s(getBaseContext(), "发布失败");
										}
									}

									@Override
									public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
										ToastUtils.s(getBaseContext(), "发布失败");
									}
								});

							} else {
								ToastUtils.s(getBaseContext(), "发布失败");
							}
						}

						@Override
						public void onFailure(@NonNull Call<Result<String[]>> call, @NonNull Throwable t) {
							clearNotification();
							ToastUtils.s(getBaseContext(), "发布失败");
						}
					});
				}

				@Override
				public void onUploadFailed(UploadFileInfo info, String code, String message) {
					ToastUtils.s(getBaseContext(), "发布失败");
					clearNotification();
				}

				@Override
				public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
					// Refresh the notification only after more than 1% of progress, or on completion
					if ((int) (100 * uploadedSize / totalSize) - progress > 1 || (int) (100 * uploadedSize /
							totalSize) == 100) {
						// Integer percentage, truncated: 35 of 100 bytes gives 35. With progress
						// at 33, a reading of 34 is skipped because 34 - 33 is not greater than 1,
						// while 35 refreshes; 100 always refreshes. A totalSize of 0 would throw
						// ArithmeticException.
						progress = (int) (100 * uploadedSize / totalSize);
						updateProgress();
					}
				}

				@Override
				public void onUploadTokenExpired() {
					ToastUtils.s(getBaseContext(), "发布失败");
					clearNotification();
				}

				@Override
				public void onUploadRetry(String code, String message) {

				}

				@Override
				public void onUploadRetryResume() {

				}

				@Override
				public void onUploadStarted(UploadFileInfo info) {

					ToastUtils.s(getApplicationContext(), "正在上传，打开通知栏查看进度");
					// The auth and address passed to upload are attached to the file here, once
					// the client reports that the file has started.
					uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);

				}
			};

			uploader.init(callback);
			uploader.addFile(videoUri, new VodInfo());
			// Resetting to 0 and posting the notification before start means a new upload begins
			// at 0% even if an earlier one left a higher value.
			progress = 0;
			updateProgress();
			uploader.start();
		}
	}

	/**
	 * Android creates services through a no-argument constructor, so any setup belongs in
	 * onCreate.
	 */
	public UploadService() {
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// updateProgress and clearNotification both rely on this being set, so neither may run
		// before onCreate.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void updateProgress() {
		// Ongoing, so the user cannot swipe it away while it shows; setProgress(100, progress,
		// false) draws a determinate bar out of 100.
		Notification.Builder builder = new Notification.Builder(getBaseContext())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setOngoing(true)
				.setContentTitle("正在上传")
				.setContentText(progress + "%")
				.setAutoCancel(true)
				.setProgress(100, progress, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void clearNotification() {
		// cancelAll removes every notification this app has posted, not only the one with
		// NOTIFICATION_ID.
		notificationManager.cancelAll();
	}

	/**
	 * Called with no arguments once a post has been created.
	 */
	public interface OnFinishListener {
		void onFinish();
	}

}
