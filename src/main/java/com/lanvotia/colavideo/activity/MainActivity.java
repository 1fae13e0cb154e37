/*
 * Hosts the app's main screen: a bottom RadioGroup swaps four tab fragments into the content
 * container, and an add button opens a dialog to record a video, pick one from the gallery or
 * parse a link. Recorded and picked videos come back through onActivityResult and end in
 * PublishActivity.startUpload. On every resume the activity asks the server for update info.
 * Depending on how the installed versionCode compares with a forced and an optional version, it
 * shows a blocking or a dismissible dialog. Updates download to update.apk in the external cache,
 * shown either in a progress dialog or in a notification, and are installed only when their
 * package name and signatures match the installed app.
 */
package com.lanvotia.colavideo.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.blankj.utilcode.util.AppUtils;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.fragment.CategoryFragment;
import com.lanvotia.colavideo.fragment.HomeFragment;
import com.lanvotia.colavideo.fragment.MineFragment;
import com.lanvotia.colavideo.fragment.RankFragment;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UpdateInfo;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.PermissionChecker;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.AddDialog;
import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.ChosenVideos;
import com.kbeanie.imagechooser.api.VideoChooserListener;
import com.kbeanie.imagechooser.api.VideoChooserManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main activity, and also the chooser's listener, so a video picked from the gallery arrives
 * through onVideoChosen.
 */
public class MainActivity extends BaseActivity implements VideoChooserListener {

    /**
     * Request code for the recorder; onActivityResult treats every other code as a possible
     * chooser result.
     */
    public static final int REQUEST_RECORD = 1;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always only warns.
     */
    private long exitTime = 0;
    /**
     * Set when the user picks from the gallery, or rebuilt in onActivityResult when null, so the
     * chooser result always has a manager to submit to.
     */
    private VideoChooserManager videoChooserManager;
    @BindView(R.id.rg_bottom)
    RadioGroup rgBottom;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private RankFragment rankFragment;
    private CategoryFragment categoryFragment;
    /**
     * Add-menu dialog, built once in initView; its listener handles positions 0, 1 and 2.
     */
    private AddDialog dialog;
    private String filePath;
    /**
     * Kept so a new update dialog can dismiss the previous one, because checkUpdate runs on each
     * onResume and could otherwise stack dialogs.
     */
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binds rgBottom, ivAdd and the annotated click and check handlers. It must come after
        // setContentView so the views exist.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Builds the add dialog and creates the four tab fragments once, so later tab switches reuse
     * the same instances. It then shows the home tab and refreshes the cached user.
     */
    void initView() {
        dialog = new AddDialog(this);
        dialog.setOnClickListener(new AddDialog.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 records, 1 picks from the gallery and 2 opens link parsing. The
                // dialog is dismissed after any position, including one that matches no branch.
                if (position == 0) {
                    // On M and later without permissions, only a toast appears and the recorder is
                    // not started.
                    if (isPermissionOK()) {
                        // Sets a recording length of 2000 ms to 60 * 1000 = 60,000 ms, starting on
                        // the back camera with flash and beauty off and clipping enabled.
                        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                                .setResulutionMode(2)
                                .setRatioMode(0)
                                .setRecordMode(2)
                                .setBeautyLevel(80)
                                .setBeautyStatus(false)
                                .setCameraType(CameraType.BACK)
                                .setFlashType(FlashType.OFF)
                                .setNeedClip(true)
                                .setMaxDuration(60 * 1000)
                                .setMinDuration(2000)
                                .setVideQuality(VideoQuality.SD)
                                .setGop(5)
                                .setSortMode(0)
                                .build();
                        // The recorder's result returns to onActivityResult under REQUEST_RECORD.
                        AliyunVideoRecorder.startRecordForResult(MainActivity.this, REQUEST_RECORD, recordParam);
                    }
                } else if (position == 1) {
                    // A new manager is created per pick; onActivityResult forwards the result to
                    // this instance, or to a new one when the activity was recreated meanwhile.
                    videoChooserManager = new VideoChooserManager(MainActivity.this, 295);
                    Bundle extras = new Bundle();
                    // Restricts the chooser to a single video.
                    extras.putBoolean(android.content.Intent.EXTRA_ALLOW_MULTIPLE, false);
                    videoChooserManager.setExtras(extras);
                    videoChooserManager.setVideoChooserListener(MainActivity.this);
                    // Both catch blocks log and show the same toast, so a failed launch leaves
                    // nothing pending and the dialog is still dismissed below.
                    try {
                        videoChooserManager.choose();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        ToastUtils.s(getContext(), "无法选择视频");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.s(getContext(), "无法选择视频");
                    }
                } else if (position == 2) {
                    Intent intent = new Intent(MainActivity.this, ParseLinkActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        // Fragments are created with null arguments and then kept in fields, so each tab's
        // instance is replaced back in later rather than recreated.
        homeFragment = HomeFragment.newInstance(null, null);
        rankFragment = RankFragment.newInstance(null, null);
        categoryFragment = CategoryFragment.newInstance(null, null);
        mineFragment = MineFragment.newInstance(null, null);
        // commitNow runs the replace synchronously, so requestApplyInsets on the next line reaches
        // views the new fragment has already attached.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, homeFragment)
                .commitNow();
        ViewCompat.requestApplyInsets(findViewById(R.id.main));
        // Runs only once per creation; the request is skipped for a logged-out user.
        getUserInfo();
    }

    @OnClick(R.id.iv_add)
    void onClick() {
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        if (userInfo != null) {
            dialog.show();
        } else {
            ToastUtils.s(this, "请先登录");
            LoginActivity.start(this, LoginActivity.GO_BACK);
        }
    }

    @OnCheckedChanged({R.id.rb_home, R.id.rb_rank, R.id.rb_category, R.id.rb_mine})
    void onCheckedChanged(CompoundButton button, boolean isChecked) {
        JZVideoPlayer.releaseAllVideos();
        if (isChecked) {
            switch (button.getId()) {
                case R.id.rb_home:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, homeFragment)
                            .commitNow();
                    ViewCompat.requestApplyInsets(findViewById(R.id.main));
                    // On Lollipop up to but not including M, the status bar is recolored. From M
                    // on, LIGHT_STATUS_BAR asks for dark icons instead, and the MIUI helper is
                    // given the same setting.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        Utils.setMiuiStatusBarDarkMode(true, this);
                    }
                    break;
                case R.id.rb_rank:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, rankFragment)
                            .commitNow();
                    ViewCompat.requestApplyInsets(findViewById(R.id.main));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        Utils.setMiuiStatusBarDarkMode(true, this);
                    }
                    break;
                case R.id.rb_category:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, categoryFragment)
                            .commitNow();
                    ViewCompat.requestApplyInsets(findViewById(R.id.main));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        Utils.setMiuiStatusBarDarkMode(true, this);
                    }
                    break;
                // Unlike the other three tabs, the mine tab uses colorPrimary before M. From M on
                // it drops LIGHT_STATUS_BAR and passes false to the MIUI helper.
                case R.id.rb_mine:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mineFragment)
                            .commitNow();
                    ViewCompat.requestApplyInsets(findViewById(R.id.main));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        Utils.setMiuiStatusBarDarkMode(false, this);
                    }
                    break;
            }
            Animation scaleAnimation;
            // Pops the tapped button from 70% to full size around its centre over 150 ms. Clearing
            // the old animation first lets quick repeated taps restart it.
            scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(150);
            button.clearAnimation();
            button.setAnimation(scaleAnimation);
            scaleAnimation.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD) {
            if (resultCode == RESULT_OK && data != null) {
                // result_type defaults to 0 when absent. That matches neither branch, so nothing
                // is uploaded.
                int resultType = data.getIntExtra("result_type", 0);
                if (resultType == 4001) {
                    // Type 4001 reads its path from crop_path and 4002 from output_path; both send
                    // the path to PublishActivity.
                    String outputPath = data.getStringExtra("crop_path");
                    PublishActivity.startUpload(getContext(), outputPath);
                } else if (resultType == 4002) {
                    String outputPath = data.getStringExtra("output_path");
                    PublishActivity.startUpload(getContext(), outputPath);
                }
            }
        } else {
            // Cancelled picks (any result other than RESULT_OK) are ignored, and so are request
            // codes other than 292 and 295.
            if (resultCode == RESULT_OK) {
                if (requestCode == 292 || requestCode == 295) {
                    // The inherited progressDialog stays up until onVideoChosen dismisses it.
                    progressDialog.setMessage("正在加载");
                    progressDialog.show();
                    // After the activity has been recreated the field is null, so a new manager
                    // for the incoming code, with this activity as listener, processes the data.
                    if (videoChooserManager == null) {
                        videoChooserManager = new VideoChooserManager(this, requestCode);
                        videoChooserManager.setVideoChooserListener(this);
                    }
                    videoChooserManager.submit(requestCode, data);
                }
            }
        }
    }

    /**
     * Refreshes the cached user from the server by id. Network failures and unsuccessful results
     * leave the cache unchanged.
     */
    private void getUserInfo() {
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        if (userInfo != null)
            UserApi.create(getContext()).getUserInfo(userInfo.getId())
                    .enqueue(new Callback<Result<UserInfo>>() {
                        @Override
                        public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                            // The stored user is replaced only when the HTTP call succeeds and the
                            // body's success flag is set.
                            if (response.isSuccessful() && response.body().success) {
                                UserStore.getStore(MainActivity.this).updateUser(MainActivity.this, response.body().data);
                            }
                        }

                        @Override
                        public void onFailure(Call<Result<UserInfo>> call, Throwable t) {

                        }
                    });
    }

    /**
     * Below M this always returns true. On M and later it returns the PermissionChecker result and
     * shows a toast when that is false; it never requests permissions itself.
     */
    private boolean isPermissionOK() {
        boolean isOK = true;
        PermissionChecker checker = new PermissionChecker(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checker.checkPermission()) {
            isOK = false;
        }

        if (!isOK) {
            ToastUtils.s(this, "Some permissions is not approved !!!");
        }

        return isOK;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onVideoChosen(ChosenVideo chosenVideo) {
        progressDialog.dismiss();
        String path = chosenVideo.getVideoFilePath();
        PublishActivity.startUpload(getContext(), path);
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onVideosChosen(ChosenVideos chosenVideos) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!JZVideoPlayer.backPress()) {
                exit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Two back presses within 2000 ms quit. A press at t=10,000 stores exitTime; a press at 11,500
     * gives 1,500, which is not above 2000, so finish and System.exit(0) end the process. A press
     * at 12,500 would instead show the toast again and reset exitTime.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.s(getContext(), "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the update check each time the activity resumes, including on return from
        // another screen.
        checkUpdate();
    }

    /**
     * Compares the installed versionCode with two server values. Below the force code, a
     * non-cancelable dialog appears whose only button starts the foreground download. Otherwise,
     * below the optional code and unless checkUpdateTime rejects it, a dialog offers a background
     * download or records a decline. Example: installed 10, force 9, optional 12 leads to the
     * optional dialog.
     */
    private void checkUpdate() {
        CommonApi.create(getContext())
                .getUpdateInfo()
                .enqueue(new Callback<Result<UpdateInfo>>() {
                    @Override
                    public void onResponse(Call<Result<UpdateInfo>> call, Response<Result<UpdateInfo>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            UpdateInfo updateInfo = response.body().data;
                            try {
                                PackageManager pm = getPackageManager();
                                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                                int versionCode = pi.versionCode;
                                // Integer.valueOf throws NumberFormatException for non-numeric
                                // server strings. The catch below logs it, and no dialog is shown.
                                if (versionCode < Integer.valueOf(updateInfo.getAndroidForceVersionCode())) {
                                    if (updateDialog != null) updateDialog.dismiss();
                                    updateDialog = new AlertDialog.Builder(getContext(),
                                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                            .setTitle("版本更新")
                                            .setMessage(updateInfo.getAndroidDesc())
                                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Downloads under a blocking progress dialog. The
                                                    // update dialog cannot be cancelled, so updating is
                                                    // the only way past it.
                                                    startForegroundDownload(updateInfo.getAndroidUrl());
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                } else if (versionCode < Integer.valueOf(updateInfo.getAndroidUpdateVersionCode())) {
                                    if (checkUpdateTime(Integer.valueOf(updateInfo.getAndroidUpdateVersionCode()))) {
                                        if (updateDialog != null) updateDialog.dismiss();
                                        updateDialog = new AlertDialog.Builder(getContext(),
                                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle("版本更新")
                                                .setMessage(updateInfo.getAndroidDesc())
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The background path lets the user keep using the
                                                        // app while a notification shows progress.
                                                        startBackgroundDownload(updateInfo.getAndroidUrl());
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Stores the optional version together with the
                                                        // current time, so checkUpdateTime hides this dialog
                                                        // for that version only.
                                                        setUpdateTime(Integer.valueOf(updateInfo.getAndroidUpdateVersionCode()));
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<UpdateInfo>> call, Throwable t) {

                    }
                });
    }

    // Returns false if the optional update for this version was declined less than 48 hours ago
    private boolean checkUpdateTime(int versionCode) {
        // Reads the "version;millis" string written by setUpdateTime. Example: stored "12;T" and
        // asked for 12 at T plus 10 hours gives false; asked for 13, or at T plus 49 hours, gives
        // true. A missing value, or a malformed one that throws during split, index or parse,
        // gives true. 48*60*60*1000 = 172,800,000 still fits in an int.
        boolean flag = true;
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String lastCheckUpdateTime = preferences.getString("lastCheckUpdateTime", "");
        if (!TextUtils.isEmpty(lastCheckUpdateTime)) {
            try {
                int prevVersionCode = Integer.valueOf(lastCheckUpdateTime.split(";")[0]);
                long prevTime = Long.valueOf(lastCheckUpdateTime.split(";")[1]);
                if (prevVersionCode == versionCode &&
                        System.currentTimeMillis() - prevTime < 48 * 60 * 60 * 1000) {
                    flag = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Last percent shown in the background download notification. The progress callbacks share it,
     * and connected resets it to 0.
     */
    private int lastProgress = 0;

    /**
     * Overwrites any earlier decline, so only the most recently declined version is remembered.
     */
    private void setUpdateTime(int versionCode) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putString("lastCheckUpdateTime", versionCode + ";" + System.currentTimeMillis()).apply();
    }

    /**
     * Accepts an APK only if it parses, declares this app's package name and has at least one
     * signature. Its signature array must also equal the installed package's, element by element
     * and in order. Any exception makes it return false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startForegroundDownload(final String url) {
        // startBackgroundDownload writes to this same path.
        File file = new File(getExternalCacheDir(), "update.apk");
        // A local dialog that shadows the inherited progressDialog. It is non-cancelable and
        // appears only once the download connects.
        final ProgressDialog progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        FileDownloader.getImpl().create(url).setPath(file.getPath()).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                progressDialog.show();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The multiplication is done in long because soFarBytes * 100 in int would
                // overflow past 21,474,836 bytes. Example: 30,000,000 of 60,000,000 gives
                // 3,000,000,000 / 60,000,000 = 50.
                progressDialog.setProgress((int) (soFarBytes * 100L / totalBytes));
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex,
                                 final int retryingTimes, final int soFarBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // A package or signature mismatch deletes the file and calls error directly, so
                // the user sees the same retry dialog as for a network failure.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    error(task, new IllegalStateException("update package does not match this app"));
                    return;
                }
                // The progress dialog is dismissed only after the installer has been launched.
                AppUtils.installApp(file, "com.lanvotia.colavideo.fileProvider");
                progressDialog.dismiss();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Retry calls startForegroundDownload again, which builds a new progress dialog.
                progressDialog.dismiss();
                new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startForegroundDownload(url);
                            }
                        })
                        .setTitle("下载失败")
                        .setCancelable(false)
                        .show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    /**
     * Background variant: shows a toast, then tracks progress in a notification with id 11. Every
     * callback reuses that id, so each notify replaces the one before.
     */
    private void startBackgroundDownload(final String url) {
        ToastUtils.s(getContext(), "正在下载");
        File file = new File(getExternalCacheDir(), "update.apk");
        final NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        FileDownloader.getImpl().create(url).setPath(file.getPath()).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                // Resets the shared lastProgress so a second download counts from 0 again.
                lastProgress = 0;
                Notification.Builder mBuilder =
                        new Notification.Builder(MainActivity.this.getBaseContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(true)
                                .setContentTitle("正在下载")
                                .setContentText("0%")
                                .setAutoCancel(true)
                                .setProgress(100, 0, false);
                mNotifyManager.notify(11, mBuilder.build());
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Uses the same long arithmetic as the foreground download to avoid int overflow
                // on large files.
                int progress = (int) (soFarBytes * 100L / totalBytes);
                // Only refresh the notification when progress advanced by more than 1%
                if (progress == 100 || progress - lastProgress > 1) {
                    Notification.Builder mBuilder =
                            new Notification.Builder(MainActivity.this.getBaseContext())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setOngoing(true)
                                    .setContentTitle("正在下载")
                                    .setContentText(progress + "%")
                                    .setAutoCancel(true)
                                    .setProgress(100, progress, false);
                    mNotifyManager.notify(11, mBuilder.build());
                    lastProgress = progress;
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex,
                                 final int retryingTimes, final int soFarBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The same package and signature check as the foreground download. On a mismatch,
                // the failure notification and retry dialog below appear.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    error(task, new IllegalStateException("update package does not match this app"));
                    return;
                }
                // A non-ongoing completion notification replaces the progress one under id 11,
                // then the installer is launched.
                Notification.Builder mBuilder =
                        new Notification.Builder(MainActivity.this.getBaseContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(false)
                                .setContentText("下载完成")
                                .setAutoCancel(true);
                mNotifyManager.notify(11, mBuilder.build());
                AppUtils.installApp(file, "com.lanvotia.colavideo.fileProvider");
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On failure the notification becomes dismissible. Retry switches to
                // startForegroundDownload, so the second attempt shows a progress dialog instead
                // of a notification.
                Notification.Builder mBuilder =
                        new Notification.Builder(MainActivity.this.getBaseContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(false)
                                .setContentText("下载失败")
                                .setAutoCancel(true);
                mNotifyManager.notify(11, mBuilder.build());
                new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startForegroundDownload(url);
                            }
                        })
                        .setTitle("下载失败")
                        .setCancelable(false)
                        .show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }
}
