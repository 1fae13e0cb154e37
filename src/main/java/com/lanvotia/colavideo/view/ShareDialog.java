/*
 * Bottom-anchored share sheet. Each button click builds a web-page share from the stored title,
 * description, link and thumbnail, sends it through the umeng socialize share library to the
 * chosen platform, and closes the dialog. The dialog is its own share callback, so onStart runs
 * when a share begins and posts a share-count increment for this item's id. The other callbacks do
 * nothing.
 */
package com.lanvotia.colavideo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareDialog extends Dialog implements UMShareListener {
    private Context context;

    private int id;
    private String title;
    private String desc;
    private String url;
    private String imgUrl;

    public ShareDialog(@NonNull Context context, int id, String title, String desc, String url, String imgUrl) {
        super(context, R.style.share_dialog);
        this.id = id;
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.imgUrl = imgUrl;
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        setContentView(view);
        // Binds the click handler against the inflated content, so onViewClicked receives the
        // button ids.
        ButterKnife.bind(this, view);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The gravity is set on the window's own attributes so the sheet sits at the bottom of the
        // screen, and it uses the window animations from that style.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.bottom_menu_animation);
    }

    @OnClick({R.id.wx, R.id.wx_time_line, R.id.qq, R.id.qzone, R.id.weibo, R.id.cancel})
    public void onViewClicked(View view) {
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setThumb(new UMImage(context, imgUrl));
        umWeb.setDescription(desc);
        // The context must be an Activity or the cast throws; this dialog is the callback for
        // every share started here.
        ShareAction shareAction = new ShareAction((Activity) context).setCallback(this).withMedia(umWeb);
        switch (view.getId()) {
            case R.id.wx:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                break;
            case R.id.wx_time_line:
                // For the timeline target the description is used as the title.
                umWeb.setTitle(desc);
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                break;
            case R.id.qq:
                shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                break;
            case R.id.qzone:
                shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                break;
            // The weibo and cancel buttons start no share; weibo only shows a toast and cancel
            // falls through to dismiss.
            case R.id.weibo:
                ToastUtils.s(context, "即将开放");
                break;
        }
        // Every click closes the dialog, whether or not a share was started.
        dismiss();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("shareNum", 1);
        // Sends this item's id with a count of 1; the reply and any failure are ignored, so the
        // count is best effort.
        PostApi.create(context).updateNum(map).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {

            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Result, error and cancel are ignored; the count was already sent in onStart whatever the
     * outcome.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
