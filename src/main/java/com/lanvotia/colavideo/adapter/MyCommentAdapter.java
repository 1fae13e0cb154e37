/*
 * Binds each Comment to an item_my_comment row: author, an action line chosen by type, time, text,
 * and the title and cover of the comment's post. A missing author or post gives empty text and a
 * null image path, which leaves the avatar on its placeholder. Tapping the row opens
 * DetailActivity for the comment's postId.
 */
package com.lanvotia.colavideo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.UserInfo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * My comments (type 1) or the replies to me (type 2): who, when, the text and the post it belongs
 * to. A tap opens that post.
 */
public class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.ViewHolder> {

    private Context       context;
    private List<Comment> comments;
    /**
     * Defaults to 1 until setType is called.
     */
    private int           type = 1;

    public MyCommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Does not redraw existing rows; call it before rows are bound, or notify afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Comment comment = comments.get(position);
        UserInfo user = comment.getUserInfo();
        holder.tvName.setText(user == null ? "" : user.getNickname());
        // A null author loads a null path, so only the placeholder avatar shows.
        Picasso.with(context).load(user == null ? null : user.getIcon()).placeholder(R.drawable.avatar).into(holder.ivAvatar);
        // Type 2 always reads "回复了我". Any other type reads "回复 " plus the target's nickname when
        // there is a reply target, and "评论了视频" when there is none.
        if (type == 2) {
            holder.tvAction.setText("回复了我");
        } else if (comment.getToUserInfo() != null) {
            holder.tvAction.setText("回复 " + comment.getToUserInfo().getNickname());
        } else {
            holder.tvAction.setText("评论了视频");
        }
        holder.tvTime.setText(Utils.getFormattedTime(comment.getCreateTime()));
        holder.tvContent.setText(comment.getContent());
        Post post = comment.getPostInfo();
        holder.tvPostTitle.setText(post == null ? "" : post.getTitle());
        // No placeholder is set, so a null post leaves the cover empty.
        Picasso.with(context).load(post == null ? null : post.getImg()).into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(context, comment.getPostId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView        tvName;
        @BindView(R.id.tv_action)
        TextView        tvAction;
        @BindView(R.id.tv_time)
        TextView        tvTime;
        @BindView(R.id.tv_content)
        TextView        tvContent;
        @BindView(R.id.iv_cover)
        ImageView       ivCover;
        @BindView(R.id.tv_post_title)
        TextView        tvPostTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
