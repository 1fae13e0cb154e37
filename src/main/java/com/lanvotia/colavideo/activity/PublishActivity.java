/*
 * Collects a title, category, labels, cover image and recommend flag for a video, then submits
 * them in one of three modes chosen by the "type" extra. Upload mode takes a local file path,
 * reads its duration and a thumbnail in the background, asks the server for upload credentials
 * through createUpload, and hands everything to UploadService over a bound connection. Parse mode
 * posts an already hosted video URL, uploading the cover bitmap first only when no cover URL was
 * supplied. Edit mode loads an existing Post and sends the changed fields through update. The
 * fields cover, category, labels and duration are filled by background tasks, dialogs and image
 * callbacks and are read when publish is tapped, which refuses to proceed until cover, title and
 * category are all set.
 */
package com.lanvotia.colavideo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UploadParams;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.service.UploadService;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.GetVideoThumbnail;
import com.lanvotia.colavideo.utils.MapUtil;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.ChooseCategoryDialog;
import com.lanvotia.colavideo.view.ChooseLabelDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the thumbnail listener so that GetVideoThumbnail can hand its generated bitmap
 * straight to onVideoThumbnail, which makes it the current cover.
 */
public class PublishActivity extends BaseActivity implements GetVideoThumbnail.OnGetVideoThumbnailListner {
    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int PICK_IMAGE = 4;
    /**
     * The three mode values travel in the "type" intent extra, and both onCreate and the publish
     * click switch on them to choose setup and submit paths.
     */
    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_PARSE = 1;
    public static final int TYPE_EDIT = 2;
    @BindView(R.id.btn_publish)
    Button btnPublish;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.fl_labels)
    FlexboxLayout flLabels;
    @BindView(R.id.tv_category)
    TextView tvCategory;
    @BindView(R.id.cb_rec)
    CheckBox cbRec;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    /**
     * Local path of the video in upload mode; it feeds the duration task, the thumbnail task, the
     * file name sent to createUpload, and the upload service.
     */
    private String videoUri;
    /**
     * Current label selection, starting as an empty list so getLabelId and the size checks can
     * always read it; it is replaced wholesale by the post's labels or by the label dialog's
     * result.
     */
    private List<LabelInfo> labels;
    /**
     * Must be non-null before publish proceeds; it is set by the thumbnail callback, a gallery
     * pick, the edit-mode Picasso target, or a drawable placeholder.
     */
    private Bitmap cover;
    private ChooseCategoryDialog chooseCategoryDialog;
    private ChooseLabelDialog chooseLabelDialog;
    /**
     * Boxed so that null can mean no category chosen yet, which the publish check rejects; edit
     * mode pre-fills it from the post.
     */
    private Integer category;
    private int type = 0;
    /**
     * videoSrc is the remote video URL in parse mode; coverSrc is a remote cover URL, and null
     * means post() must upload the cover bitmap to obtain one; originUrl is passed through to
     * newPost and the upload service.
     */
    private String videoSrc, coverSrc, originUrl;
    private Post post;
    /**
     * Length in whole seconds as written by GetDuration; it stays 0 if the duration could not be
     * read or the task has not finished before submit.
     */
    private int duration;
    /** Held here because Picasso keeps its targets only weakly. */
    private Target coverTarget;

    /**
     * Entry point for upload mode; it shares its name with the private three-argument startUpload
     * that binds the service, but the two are unrelated overloads.
     */
    public static void startUpload(Context context, String uri) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("type", TYPE_UPLOAD);
        context.startActivity(intent);
    }

    /**
     * Entry point for parse mode; cover and title may be null, and onCreate falls back to a
     * generated thumbnail or leaves the title field empty.
     */
    public static void startParse(Context context, String originUrl, String src, String cover, String title) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("src", src);
        intent.putExtra("cover", cover);
        intent.putExtra("title", title);
        intent.putExtra("type", TYPE_PARSE);
        intent.putExtra("originUrl", originUrl);
        context.startActivity(intent);
    }

    /**
     * Entry point for edit mode; the Post travels as a Serializable in the extras bundle and is
     * read back with getSerializable in onCreate.
     */
    public static void startEdit(Context context, Post post) {
        Intent intent = new Intent(context, PublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("post", post);
        intent.putExtras(bundle);
        intent.putExtra("type", TYPE_EDIT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoUri = getIntent().getStringExtra("uri");
        videoSrc = getIntent().getStringExtra("src");
        // A missing extra yields -1, which the next check treats as no valid mode.
        type = getIntent().getIntExtra("type", -1);
        if (type < 0) {
            finish();
        }
        setContentView(R.layout.activity_publish);
        ButterKnife.bind(this);
        labels = new ArrayList<>();
        switch (type) {
            case TYPE_UPLOAD:
                if (TextUtils.isEmpty(videoUri)) {
                    finish();
                }
                // The duration and thumbnail tasks run concurrently, and each writes its field
                // back on the main thread whenever it finishes.
                new GetDuration().execute(videoUri);
                new GetVideoThumbnail(getContext(), videoUri, this).execute();
                break;
            case TYPE_PARSE:
                if (TextUtils.isEmpty(videoSrc)) {
                    finish();
                }
                new GetDuration().execute(videoSrc);
                coverSrc = getIntent().getStringExtra("cover");
                String title = getIntent().getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    etTitle.setText(title);
                }
                originUrl = getIntent().getStringExtra("originUrl");
                // With no cover URL a thumbnail is generated from the remote video, and post()
                // later uploads that bitmap to get a URL.
                if (coverSrc == null) {
                    new GetVideoThumbnail(getContext(), videoSrc, this).execute();
                } else {
                    // The placeholder bitmap only lets the cover check in the publish click pass;
                    // because coverSrc is non-null here, post() sends the URL and never uploads
                    // this bitmap.
                    cover = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
                    Picasso.with(getContext()).load(coverSrc).into(ivCover);
                }
                break;
            case TYPE_EDIT:
                tvTitle.setText("编辑视频信息");
                btnPublish.setText("提交");
                post = (Post) getIntent().getExtras().getSerializable("post");
                if (post == null) {
                    finish();
                }
                // Category is pre-filled so an edit can be submitted without reopening the
                // category dialog.
                category = post.getCategoryId();
                // On failure the error drawable is requested, but the target's onBitmapFailed
                // substitutes its own placeholder bitmap for both the field and the view.
                Picasso.with(this).load(post.getImg())
                        .error(R.drawable.avatar)
                        .into(coverTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                cover = bitmap;
                                ivCover.setImageBitmap(bitmap);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // Placeholder so the publish check on cover passes; an edit never
                                // sends the cover.
                                cover = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
                                ivCover.setImageBitmap(cover);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                etTitle.setText(post.getTitle());
                if (post.getCategoryInfo() != null) {
                    tvCategory.setText(post.getCategoryInfo().getTitle());
                }
                if (post.getLabelInfos() != null) {
                    // Adopting the post's label list means getLabelId sends the existing labels
                    // back unless the user picks new ones.
                    labels = post.getLabelInfos();
                }
                if (labels.size() > 0) {
                    flLabels.setVisibility(View.VISIBLE);
                } else {
                    flLabels.setVisibility(View.GONE);
                }
                // The row is cleared first and then gets one inflated chip per label, so showing
                // the list again never duplicates chips.
                flLabels.removeAllViews();
                for (LabelInfo labelInfo : labels) {
                    TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.choose_label, flLabels, false);
                    textView.setText(labelInfo.getLabelName());
                    flLabels.addView(textView);
                }
                if (post.getCategoryInfo() != null) {
                    tvCategory.setText(post.getCategoryInfo().getTitle());
                }
                break;
            default:
                break;
        }
        // Both chooser dialogs are built in every mode; their listeners write category and labels,
        // which the submit paths read later.
        chooseCategoryDialog = new ChooseCategoryDialog(this);
        chooseCategoryDialog.setOnCategorySelectedListener(new ChooseCategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int categoryId, String categoryName) {
                category = categoryId;
                tvCategory.setText(categoryName);
            }
        });
        chooseLabelDialog = new ChooseLabelDialog(this);
        chooseLabelDialog.setOnChooseLabelListener(new ChooseLabelDialog.OnChooseLabelListener() {
            @Override
            public void onChooseLabel(List<LabelInfo> labels) {
                // The flexbox row is hidden when the dialog returns no labels and shown with one
                // chip per label otherwise.
                if (labels.size() > 0) {
                    flLabels.setVisibility(View.VISIBLE);
                } else {
                    flLabels.setVisibility(View.GONE);
                }
                flLabels.removeAllViews();
                for (LabelInfo labelInfo : labels) {
                    TextView textView = (TextView) LayoutInflater.from(PublishActivity.this).inflate(R.layout.choose_label, flLabels, false);
                    textView.setText(labelInfo.getLabelName());
                    flLabels.addView(textView);
                }
                // The field takes the dialog's list itself, so getLabelId reflects exactly the
                // last confirmed selection.
                PublishActivity.this.labels = labels;
            }
        });
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        // The recommend checkbox is only made visible for users whose super-user flag is "Y";
        // every submit path still reads its checked state.
        if (userInfo != null && userInfo.getIsSuperUser().equals("Y")) {
            cbRec.setVisibility(View.VISIBLE);
        }

        // Optional publish guidance text is read from a JSON object stored under "strings" in the
        // package-named preferences.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            // When that preference is absent, is not valid JSON, or lacks a "publish" key, the
            // constructor or getString throws and is caught below, so tvDesc keeps its layout
            // text.
            JSONObject json = new JSONObject(sharedPreferences.getString("strings", ""));
            String publish = json.getString("publish");
            if (!TextUtils.isEmpty(publish)) {
                tvDesc.setText(publish);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_change_cover, R.id.btn_publish, R.id.ll_choose_category, R.id.ll_choose_label, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_change_cover:
                // Only upload mode offers a cover change; in parse and edit modes this click does
                // nothing.
                if (type == TYPE_UPLOAD) {
                    final String[] items = new String[]{"自动", "相册"};
                    AlertDialog.Builder listDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    listDialog.setTitle("修改封面");
                    listDialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice 0 regenerates the thumbnail from the local video; any other
                            // choice opens an image chooser whose result arrives in
                            // onActivityResult.
                            if (which == 0)
                                new GetVideoThumbnail(getContext(), videoUri, PublishActivity.this).execute();
                            else {
                                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                getIntent.setType("image/*");

                                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                pickIntent.setType("image/*");

                                // The chooser offers GET_CONTENT providers, and
                                // EXTRA_INITIAL_INTENTS adds the media-store pick intent as one
                                // more option in the same list.
                                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                                chooserIntent.putExtra
                                        (
                                                Intent.EXTRA_INITIAL_INTENTS,
                                                new Intent[]{pickIntent}
                                        );

                                startActivityForResult(chooserIntent, PICK_IMAGE);
                            }
                        }
                    });
                    listDialog.show();
                }
                break;
            case R.id.btn_publish:
                // Validation runs in a fixed order (cover, then title, then category) and stops at
                // the first missing field, showing one toast.
                if (cover == null) {
                    ToastUtils.s(this, "请选择视频封面");
                    break;
                }
                if (TextUtils.isEmpty(etTitle.getText())) {
                    ToastUtils.s(this, "请输入标题");
                    break;
                }
                if (category == null) {
                    ToastUtils.s(this, "请选择分类");
                    break;
                }
                switch (type) {
                    case TYPE_UPLOAD:
                        progressDialog.setMessage("正在加载");
                        progressDialog.show();
                        File file = new File(videoUri);
                        String fileName = file.getName();
                        String title = etTitle.getText().toString();
                        if (TextUtils.isEmpty(title)) {
                            title = String.valueOf(System.currentTimeMillis());
                        }
                        // createUpload returns an upload auth, an upload address and a video id;
                        // on success these go to the private startUpload, which hands the transfer
                        // to UploadService.
                        PostApi.create(this).createUpload(fileName, title)
                                .enqueue(new Callback<Result<UploadParams>>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Result<UploadParams>> call, @NonNull final Response<Result<UploadParams>> response) {
                                        // The dialog closes before binding starts, so no progress
                                        // is shown here while the service takes over.
                                        progressDialog.dismiss();
                                        if (response.isSuccessful() && response.body().success) {
                                            startUpload(response.body().data.getUploadAuth(), response.body().data.getUploadAddress(), response.body().data.getVideoId());
                                        } else {
                                            ToastUtils.s(getContext(), "发布失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Result<UploadParams>> call, @NonNull Throwable t) {
                                        progressDialog.dismiss();
                                        ToastUtils.s(getContext(), "发布失败");
                                    }
                                });
                        break;
                    case TYPE_PARSE:
                        post();
                        break;
                    case TYPE_EDIT:
                        update();
                        break;
                }
                break;
            case R.id.ll_choose_category:
                chooseCategoryDialog.show();
                break;
            case R.id.ll_choose_label:
                chooseLabelDialog.show();
                break;
        }
    }

    /**
     * Turns a picked image URI into a file path by querying the media DATA column, then decodes
     * that path as the new cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {

                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                if (selectedImage != null) {
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A provider may answer with no cursor, no row or no DATA column; the cover
                    // then stays as it was.
                    int columnIndex = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                    String imagePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    if (cursor != null) cursor.close();

                    if (imagePath != null) {
                        // BitmapFactory.decodeFile returns null when the file cannot be decoded,
                        // which clears the cover and makes the publish check ask for one again.
                        cover = BitmapFactory.decodeFile(imagePath);
                        ivCover.setImageBitmap(cover);
                    }
                }
            }
        }
    }

    @Override
    public void onVideoThumbnail(Bitmap bitmap) {
        cover = bitmap;
        ivCover.setImageBitmap(bitmap);
    }

    /**
     * Binds UploadService, creating it if needed, and passes it every publish field. The activity
     * unbinds and finishes as soon as the binder arrives, so the upload continues after this screen
     * closes.
     * Title, labels, category and the checkbox are read at connection time, not when publish was
     * tapped.
     */
    private void startUpload(final String uploadAuth, final String uploadAddress, final String videoId) {
        final ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UserStore.getStore(PublishActivity.this).getUserInfo();
                UploadService.MyBinder myBinder = (UploadService.MyBinder) service;
                // The recommend checkbox is passed twice, once as 1 or 0 and once as a boolean,
                // matching the parameters that newPost also takes.
                myBinder.upload(uploadAuth, uploadAddress, videoUri, duration, originUrl, cover, etTitle.getText().toString(),
                        videoId, getLabelId(), category, cbRec.isChecked() ? 1 : 0, cbRec.isChecked());
                // Unbinding right after the call, and then finishing, leaves the upload running in
                // the service rather than tied to this screen.
                unbindService(this);
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

        };
        Intent intent = new Intent(this, UploadService.class);
        bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    /**
     * Uploads the video in the foreground through the VOD upload client with a horizontal progress
     * dialog; once the video succeeds it uploads the cover as a JPEG, then creates the post with
     * the returned image URL, the video id and a source value of 1.
     */
    private void uploadVideo(final String uploadAuth, final String uploadAddress, final String videoId) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在上传");
        progressDialog.setProgress(0);
        progressDialog.show();
        final VODUploadClient uploader = new VODUploadClientImpl(this);
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG at full quality; the bytes become a multipart "image"
                // part named with the current millisecond timestamp.
                cover.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] datas = baos.toByteArray();
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), datas);
                MultipartBody.Part file = MultipartBody.Part.createFormData("image", System.currentTimeMillis() + ".jpg", requestFile);
                CommonApi.create(getContext()).uploadFile(file)
                        .enqueue(new Callback<Result<String[]>>() {
                            @Override
                            public void onResponse(@NonNull Call<Result<String[]>> call, @NonNull Response<Result<String[]>> response) {
                                if (!response.isSuccessful() || !response.body().success) {
                                    ToastUtils.s(PublishActivity.this, "发布失败");
                                    progressDialog.dismiss();
                                    return;
                                }
                                UserInfo userInfo = UserStore.getStore(PublishActivity.this).getUserInfo();
                                // Called only after the cover upload succeeds, since data[0] of
                                // that response is the image URL the new post refers to.
                                PostApi.create(getContext()).newPost(userInfo.getId(), etTitle.getText().toString(),
                                        response.body().data[0], videoId, 1, duration, null, getPhoneName(),
                                        getLabelId(), category, cbRec.isChecked() ? 1 : 0, cbRec.isChecked()).enqueue(new Callback<Result<String>>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                                        progressDialog.dismiss();
                                        if (response.isSuccessful() && response.body().success) {
                                            ToastUtils.s(PublishActivity.this, "发布成功，等待审核");
                                            startActivity(new Intent(PublishActivity.this, MainActivity.class));
                                        } else {
                                            ToastUtils.s(PublishActivity.this, "发布失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
                                        ToastUtils.s(PublishActivity.this, "发布失败");
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(@NonNull Call<Result<String[]>> call, @NonNull Throwable t) {
                                progressDialog.dismiss();
                            }
                        });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                progressDialog.dismiss();
                ToastUtils.s(PublishActivity.this, "发布失败");
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                // Multiplying before dividing keeps integer precision, e.g. 5,000,000 of
                // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25 percent; the long
                // arithmetic keeps the product from overflowing int.
                int percent = (int) (uploadedSize * 100 / totalSize);
                progressDialog.setProgress(percent);
            }

            @Override
            public void onUploadTokenExpired() {
                progressDialog.dismiss();
                ToastUtils.s(PublishActivity.this, "发布失败");
            }

            @Override
            public void onUploadRetry(String code, String message) {

            }

            @Override
            public void onUploadRetryResume() {

            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                // The auth and address from createUpload are attached to each file as it starts,
                // which the client needs before it can send any bytes.
                uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
            }
        };
        // The client must be initialised with the callback before the file is added and the upload
        // is started.
        uploader.init(callback);
        VodInfo vodInfo = new VodInfo();
        uploader.addFile(videoUri, vodInfo);
        uploader.start();
    }

    /**
     * Parse-mode submit: ensures a cover URL exists, uploading the current bitmap when coverSrc is
     * null, and then calls newPost.
     */
    private void post() {
        progressDialog.setMessage("正在上传");
        progressDialog.show();

        UserStore.getStore(this).getUserInfo();
        if (coverSrc == null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cover.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] datas = baos.toByteArray();
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), datas);
            MultipartBody.Part file = MultipartBody.Part.createFormData("image", System.currentTimeMillis() + ".jpg", requestFile);
            CommonApi.create(getBaseContext()).uploadFile(file)
                    .enqueue(new Callback<Result<String[]>>() {
                        @Override
                        public void onResponse(Call<Result<String[]>> call, Response<Result<String[]>> response) {
                            progressDialog.dismiss();
                            if (!response.isSuccessful() || !response.body().success) {
                                ToastUtils.s(PublishActivity.this, "发布失败");
                                return;
                            }

                            // Storing the uploaded URL in coverSrc means that a retry after a
                            // failed newPost goes straight to newPost without uploading the cover
                            // again.
                            coverSrc = response.body().data[0];
                            newPost();
                        }

                        @Override
                        public void onFailure(Call<Result<String[]>> call, Throwable t) {
                            ToastUtils.s(PublishActivity.this, "发布失败");
                            progressDialog.dismiss();
                        }
                    });
        } else {
            newPost();
        }
    }

    /**
     * Sends the parse-mode post with the remote video URL, source value 2 and originUrl; the
     * dialog is shown again because the cover upload path dismissed it before calling here.
     */
    private void newPost() {
        progressDialog.show();
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        // Labels go as a comma-joined id string or null, and the device model is sent through
        // getPhoneName.
        Call<Result<String>> newPostCall = PostApi.create(this).newPost(userInfo.getId(), etTitle.getText().toString(), coverSrc, videoSrc,
                2, duration, originUrl, getPhoneName(), getLabelId(), category, cbRec.isChecked() ? 1 : 0, cbRec.isChecked());
        newPostCall.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().success) {
                        ToastUtils.s(PublishActivity.this, "发布成功，等待审核");
                        startActivity(new Intent(PublishActivity.this, MainActivity.class));
                    } else {
                        // When the server rejects the post, its own error message is shown instead
                        // of the generic failure text.
                        ToastUtils.s(PublishActivity.this, response.body().error);
                    }
                } else {
                    ToastUtils.s(PublishActivity.this, "发布失败");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
                ToastUtils.s(PublishActivity.this, "发布失败");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Edit-mode submit: sends the post id with the new title, category, labels and recommend flag
     * as one map; state is always set to 1.
     */
    private void update() {
        progressDialog.setMessage("正在提交");
        Map<String, Object> map = new HashMap<>();
        map.put("id", post.getId());
        map.put("title", etTitle.getText().toString());
        map.put("categoryId", category);
        // An empty string replaces a null label string, so with no labels the request still
        // carries the key with an empty value.
        map.put("labelId", getLabelId() == null ? "" : getLabelId());
        map.put("recommend", cbRec.isChecked());
        map.put("state", 1);
        PostApi.create(this).update(map).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body().success) {
                    ToastUtils.s(getContext(), "提交成功");
                    // On success the screen closes and returns to the caller; on failure it stays
                    // open so the user can retry.
                    finish();
                } else {
                    ToastUtils.s(getContext(), "提交失败");
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                ToastUtils.s(getContext(), "提交失败");
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Maps each label to its id as a string and joins the results with commas, e.g. labels with
     * ids 3 and 7 give "3,7"; an empty selection returns null.
     */
    private String getLabelId() {
        return labels.size() > 0 ? Utils.join(new MapUtil().map(labels, new MapUtil.MapCallback<LabelInfo, String>() {
            @Override
            public String callback(LabelInfo item, int index) {
                return String.valueOf(item.getId());
            }
        }), ",") : null;
    }

    private String getPhoneName() {
        String name = Build.MODEL;
        // Falls back to "Android" when the model string is empty, so the server always receives a
        // device name.
        return TextUtils.isEmpty(name) ? "Android" : name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog is showing closes the whole screen at once instead of
        // just dismissing the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog.isShowing()) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Reads the video duration in seconds; null when it cannot be read
    class GetDuration extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // URLs starting with "http" use the overload that takes request headers, here an
                // empty map; anything else is treated as a local file path.
                if (strings[0].startsWith("http")) {
                    retriever.setDataSource(strings[0], new HashMap<String, String>());
                } else {
                    retriever.setDataSource(strings[0]);
                }
                String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata holds milliseconds, and integer division truncates to seconds, e.g.
                // "125400" gives 125; a missing or non-numeric value throws and is caught below,
                // so the task returns null.
                return Integer.valueOf(dur) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs in finally so the retriever is freed on both success and
                    // failure, and any exception it throws is only logged.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer seconds) {
            super.onPostExecute(seconds);
            // A null result leaves duration unchanged, so it stays 0 unless an earlier read
            // succeeded.
            if (seconds != null) {
                duration = seconds;
            }
        }
    }
}
