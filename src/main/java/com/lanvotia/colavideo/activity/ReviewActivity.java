/*
 * Shows one post for moderation. onCreate loads the post by the id passed to start(), and closes
 * the screen if the load does not succeed. init then fills the author, time, text, category and
 * labels, and starts the video. The pass and decline buttons send the review decision together
 * with the recommend checkbox state and close the screen on success. The edit button hands the
 * loaded post to PublishActivity instead.
 */
package com.lanvotia.colavideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewActivity extends BaseActivity {

    @BindView(R.id.cb_rec)
    CheckBox          cbRec;
    @BindView(R.id.player)
    JZVideoPlayerStandard player;
    @BindView(R.id.iv_avatar)
    CircleImageView   ivAvatar;
    @BindView(R.id.tv_name)
    TextView          tvName;
    @BindView(R.id.tv_category)
    TextView          tvCategory;
    @BindView(R.id.fl_labels)
    FlexboxLayout     flLabels;
    @BindView(R.id.tv_time)
    TextView          tvTime;
    @BindView(R.id.tv_content)
    TextView          tvContent;
    @BindView(R.id.btn_edit)
    Button            btnEdit;
    @BindView(R.id.ll_rec)
    LinearLayout      llRec;

    /**
     * postId comes from the intent extra and is -1 when missing; post stays null until the detail
     * request succeeds.
     */
    private int  postId;
    private Post post;

    public static void start(Context context, int postId) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        ButterKnife.bind(this);
        postId = getIntent().getIntExtra("postId", -1);
        if (postId < 0)
            finish();
        // A successful body with success set stores the post and builds the views. Any other
        // outcome, including a network failure, closes the screen.
        PostApi.create(getContext())
               .detail(postId, null)
               .enqueue(new Callback<Result<Post>>() {
                   @Override
                   public void onResponse(Call<Result<Post>> call, Response<Result<Post>> response) {
                       if (response.isSuccessful() && response.body().success) {
                           post = response.body().data;
                           init();
                       } else {
                           finish();
                       }
                   }

                   @Override
                   public void onFailure(Call<Result<Post>> call, Throwable t) {
                       finish();
                   }
               });
    }

    /**
     * Called only from the detail callback, so post is set when every view is filled here.
     */
    private void init() {
        // The edit button is shown only once a post exists, because its click passes post to
        // PublishActivity.startEdit.
        btnEdit.setVisibility(View.VISIBLE);
        tvName.setText(post.getUserInfo()
                           .getNickname());
        // For example, a post with phone name "X" gets the formatted creation time followed by "
        // 来自X"; without a phone name, only the time is shown.
        tvTime.setText(Utils.getFormattedTime(post.getCreateTime()) + getPhoneName(post.getPhoneName()));
        tvContent.setText(post.getTitle());
        TextPaint paint = tvContent.getPaint();
        paint.setFakeBoldText(true);
        // Category and labels are optional. When either is null, that part of the layout stays as
        // it was inflated.
        if (post.getCategoryInfo() != null)
            tvCategory.setText(post.getCategoryInfo()
                                   .getTitle());
        if (post.getLabelInfos() != null) {
            for (LabelInfo label : post.getLabelInfos()) {
                // The label is inflated with flLabels as the parent but not attached, so it gets
                // FlexboxLayout layout params; addView then attaches it.
                TextView labelView = (TextView) LayoutInflater.from(this)
                                                              .inflate(R.layout.post_label, flLabels, false);
                labelView.setText(label.getLabelName());
                flLabels.addView(labelView);
            }
        }
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.start(ReviewActivity.this, post.getUserId());
            }
        });
        // The default avatar drawable is shown while the author's icon loads, and stays if the
        // load fails.
        Picasso.with(this)
               .load(post.getUserInfo()
                         .getIcon())
               .placeholder(R.drawable.avatar)
               .into(ivAvatar);
        player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(this)
               .load(post.getImg())
               .into(player.thumbImageView);
        // The cover image is set as the thumbnail before setUp, and the video starts playing as
        // soon as the post loads.
        player.setUp(post.getUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
        player.backButton.setVisibility(View.VISIBLE);
        player.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        player.startVideo();
    }

    @OnClick({R.id.btn_decline, R.id.btn_edit, R.id.btn_pass, R.id.ll_rec})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_decline:
                review(false);
                break;
            case R.id.btn_edit:
                PublishActivity.startEdit(this, post);
                finish();
                break;
            case R.id.btn_pass:
                review(true);
                break;
            case R.id.ll_rec:
                // Tapping the whole row flips the checkbox; its state is read only when a review
                // is sent.
                cbRec.setChecked(!cbRec.isChecked());
                break;
        }
    }

    private String getPhoneName(String phoneName) {
        // Returns an empty suffix for a null or empty name, so the time text has nothing appended.
        return (TextUtils.isEmpty(phoneName)) ? "" : (" 来自" + phoneName);
    }

    /**
     * Sends 1 for pass or 2 for decline, plus whether the post is recommended. Only a successful
     * response closes the screen and shows the result toast; failures leave the screen open.
     */
    private void review(boolean pass) {
        PostApi.create(getContext())
               .review(postId, pass ? 1 : 2, cbRec.isChecked())
               .enqueue(new Callback<Result<String>>() {
                   @Override
                   public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                       if (response.isSuccessful() && response.body().success) {
                           finish();
                           ToastUtils.s(ReviewActivity.this, pass ? "审核通过" : "审核不通过");
                       }
                   }

                   @Override
                   public void onFailure(Call<Result<String>> call, Throwable t) {
                   }
               });
    }
}
