/*
 * Binds the feed cards: author avatar and name, title, an inline list player with its cover, label
 * tags, and like, comment and share controls. Every bind rebuilds the label row and resets all
 * listeners, because the holder may have shown another post before. Likes go through like, which
 * checks the stored user, calls the like or unlike endpoint and, on success, updates the Post
 * object in place so showLike can redraw the card from it. The owning screen sets activeLabelId to
 * pick which tag gets the active colour.
 */
package com.lanvotia.colavideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.activity.PostListActivity;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.ShareDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Post cards: author, title, player, labels, like, comment count and share. A tap on the card
 * opens the post, a tap on a label opens that label's list.
 */
public class PostAdapter extends BaseAdapter<PostAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; like changes its Post objects in place but never adds or removes entries.
     */
    private List<Post> list;
    /**
     * The label whose list is showing; its tag is drawn in the active colour. -1 marks none.
     */
    private int activeLabelId = -1;

    public PostAdapter(Context context, List<Post> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Applies from the next bind onward; this call does not refresh any rows itself.
     */
    public void setActiveLabelId(int activeLabelId) {
        this.activeLabelId = activeLabelId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Post post = list.get(position);
        // Requires post.getUserInfo() to be non-null here, unlike ReviewAdapter, which checks for
        // null.
        holder.tvName.setText(post.getUserInfo().getNickname());
        Picasso.with(context).load(post.getUserInfo().getIcon()).placeholder(R.drawable.avatar).into(holder.ivAvatar);
        holder.tvTitle.setText(post.getTitle());
        // setUp runs on every bind so that a recycled player switches to this post's url and
        // title.
        holder.player.setUp(post.getUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, post.getTitle());
        holder.player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(post.getImg()).into(holder.player.thumbImageView);

        // Cleared first because a recycled holder still holds the previous post's tags; without
        // this, tags from several posts would pile up.
        holder.flLabels.removeAllViews();
        if (post.getLabelInfos() != null) {
            for (final LabelInfo label : post.getLabelInfos()) {
                // Inflated with the FlexboxLayout as parent but not attached, so it gets that
                // parent's layout params; addView below attaches it.
                TextView labelView = (TextView) LayoutInflater.from(context).inflate(R.layout.post_label, holder.flLabels, false);
                labelView.setText(label.getLabelName());
                // Only a tag whose id equals activeLabelId is recoloured; every other tag keeps
                // the layout's colour because each view is freshly inflated.
                if (label.getId() == activeLabelId) {
                    labelView.setTextColor(ContextCompat.getColor(context, R.color.textColorActive));
                }
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PostListActivity.class);
                        intent.putExtra("type", PostListActivity.TYPE_LABEL);
                        // Sent as an int extra under "labelId", so the receiving screen must read
                        // it back as an int.
                        intent.putExtra("labelId", (int) label.getId());
                        intent.putExtra("title", label.getLabelName());
                        context.startActivity(intent);
                    }
                });
                holder.flLabels.addView(labelView);
            }
        }

        showLike(holder.tvLike, post);
        // Enabled again on bind because a recycled holder can still be disabled from a like
        // request that was pending.
        holder.tvLike.setEnabled(true);
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(holder.tvLike, post);
            }
        });
        // Shows the count only when it is set and positive; null and 0 both show the comment word
        // instead.
        holder.tvComment.setText(post.getCommentNum() != null && post.getCommentNum() > 0
                ? String.valueOf(post.getCommentNum()) : "评论");
        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is passed for both the title and the description, and the share url
                // carries the post id.
                new ShareDialog(context, post.getId(), post.getTitle(), post.getTitle(),
                        "http://www.videoshare.example/postInfo/share?id=" + post.getId(), post.getImg()).show();
            }
        });
        // One listener is shared by the whole card and the comment count, so both open the detail
        // screen with the full Post.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(context, post);
            }
        };
        holder.itemView.setOnClickListener(open);
        holder.tvComment.setOnClickListener(open);
    }

    private void showLike(TextView tvLike, Post post) {
        // The activated state marks a liked post: a non-null praiseId means this user's like
        // exists.
        tvLike.setActivated(post.getPraiseId() != null);
        // praiseNum is unboxed here, so it must not be null; 0 shows the like word, while 3 shows
        // "3".
        tvLike.setText(post.getPraiseNum() > 0 ? String.valueOf(post.getPraiseNum()) : "赞");
    }

    /**
     * Likes or, when already liked, unlikes the post; the view stays disabled until the answer.
     */
    private void like(final TextView tvLike, final Post post) {
        // With no stored user the method shows a toast, opens login with GO_BACK and returns
        // before any request is made.
        UserInfo userInfo = UserStore.getStore(context).getUserInfo();
        if (userInfo == null) {
            ToastUtils.s(context, "请先登录");
            LoginActivity.start(context, LoginActivity.GO_BACK);
            return;
        }
        // Disabled before the request so that repeated taps cannot send a second like or unlike
        // while one is pending.
        tvLike.setEnabled(false);
        // A non-null praiseId is the id of the existing like, which is what delLike removes.
        if (post.getPraiseId() != null) {
            PostApi.create(context).delLike(post.getPraiseId()).enqueue(new Callback<Result<String>>() {
                @Override
                public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                    if (response.isSuccessful() && response.body().success) {
                        // On success the Post is updated in place, e.g. praiseNum 5 becomes 4 and
                        // praiseId becomes null, and then the view redraws from it.
                        post.setPraiseId(null);
                        post.setPraiseNum(post.getPraiseNum() - 1);
                        showLike(tvLike, post);
                    }
                    // Enabled again whatever the outcome, so a rejected request leaves the
                    // previous state shown and the button tappable.
                    tvLike.setEnabled(true);
                }

                @Override
                public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
                    tvLike.setEnabled(true);
                }
            });
        } else {
            PostApi.create(context).like(userInfo.getId(), post.getId()).enqueue(new Callback<Result<Integer>>() {
                @Override
                public void onResponse(@NonNull Call<Result<Integer>> call, @NonNull Response<Result<Integer>> response) {
                    if (response.isSuccessful() && response.body().success) {
                        // The server returns the new like's id as data; keeping it lets a later
                        // tap unlike the post.
                        post.setPraiseId(response.body().data);
                        post.setPraiseNum(post.getPraiseNum() + 1);
                        showLike(tvLike, post);
                    }
                    tvLike.setEnabled(true);
                }

                @Override
                public void onFailure(@NonNull Call<Result<Integer>> call, @NonNull Throwable t) {
                    tvLike.setEnabled(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.player)
        JZVideoPlayerStandard player;
        @BindView(R.id.fl_labels)
        FlexboxLayout flLabels;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.tv_share)
        TextView tvShare;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
