/*
 * Binds each Comment to an item_comment row: author, formatted time, text, like state, avatar, the
 * replies attached to it and a link to all replies. Tapping the avatar opens ProfileActivity for
 * the comment's author. The reply button passes the author's name, the comment id and the author
 * id to the listener set through setOnReplyListener. The comment list is held by reference, so the
 * owner changes it and notifies the adapter.
 */
package com.lanvotia.colavideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.CommentDetailActivity;
import com.lanvotia.colavideo.activity.ProfileActivity;
import com.lanvotia.colavideo.model.Comment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Comment rows with the first replies each comment carries. Reply taps go to the OnReplyListener;
 * "all replies" opens CommentDetailActivity with the comment as the "comment" extra.
 */
public class CommentAdapter extends BaseAdapter<CommentAdapter.ViewHolder> {

    private Context context;
    private List<Comment> comments;
    /**
     * May be null; reply taps then do nothing.
     */
    private OnReplyListener onReplyListener;

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    /**
     * The SwipeMenuRecyclerView's wrapper already subtracts its header, so position indexes comments.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Comment comment = comments.get(position);
        holder.tvName.setText(comment.getUserInfo().getNickname());
        holder.tvTime.setText(Utils.getFormattedTime(comment.getCreateTime()));
        if (comment.getToUserInfo() != null) {
            // A reply to another user is shown as "回复 " plus that user's nickname, a full-width
            // colon, then the text. For example, a reply to nickname N with content "hi" reads "回复
            // N：hi".
            holder.tvContent.setText("回复 " + comment.getToUserInfo().getNickname() + "：" + comment.getContent());
        } else {
            holder.tvContent.setText(comment.getContent());
        }
        // The like view is activated whenever the comment carries a praise id.
        holder.tvLike.setActivated(comment.getPraiseId() != null);
        // A null or zero count shows "赞" instead of a number; a count of 3 shows "3".
        if (comment.getPraiseNum() != null && comment.getPraiseNum() > 0) {
            holder.tvLike.setText(String.valueOf(comment.getPraiseNum()));
        } else {
            holder.tvLike.setText("赞");
        }
        Picasso.with(context).load(comment.getUserInfo().getIcon()).placeholder(R.drawable.avatar).into(holder.ivAvatar);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.start(context, comment.getUserId());
            }
        });
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyListener != null) {
                    onReplyListener.onReply(comment.getUserInfo().getNickname(), comment.getId(), comment.getUserId());
                }
            }
        });

        // Rows are recycled, so the old replies must be removed first. Otherwise replies from a
        // comment bound earlier would stay and pile up.
        holder.llSub.removeAllViews();
        List<Comment> subComments = comment.getSubComments();
        boolean hasSub = subComments != null && subComments.size() > 0;
        if (hasSub) {
            for (Comment sub : subComments) {
                TextView tv = new TextView(context);
                tv.setText(sub.getUserInfo().getNickname() + "：" + sub.getContent());
                holder.llSub.addView(tv);
            }
        }
        holder.llSub.setVisibility(hasSub ? View.VISIBLE : View.GONE);
        // The link also shows when no replies are attached but commentNum is positive. For
        // example, no sub comments and commentNum 2 still shows it.
        boolean hasReplies = hasSub || (comment.getCommentNum() != null && comment.getCommentNum() > 0);
        holder.tvMore.setVisibility(hasReplies ? View.VISIBLE : View.GONE);
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                // The whole comment is passed as an extra, so Comment must be Serializable or
                // Parcelable.
                intent.putExtra("comment", comment);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Gets the author's nickname, the comment id and the author's user id of the comment being
     * replied to.
     */
    public interface OnReplyListener {
        void onReply(String name, int commentId, int userId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.ll_sub)
        LinearLayout llSub;
        @BindView(R.id.tv_more)
        TextView tvMore;
        @BindView(R.id.tv_reply)
        TextView tvReply;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
