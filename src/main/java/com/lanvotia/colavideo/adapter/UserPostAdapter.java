/*
 * Binds a user's posts as rows with cover, title, formatted creation time and play count, reading
 * the caller's list directly. A tap on a row opens the detail screen by post id.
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
import com.lanvotia.colavideo.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A user's posts on the profile screen: cover, title, time and play count. A tap opens the post.
 */
public class UserPostAdapter extends BaseAdapter<UserPostAdapter.ViewHolder> {

    private Context context;
    private List<Post> posts;

    public UserPostAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured final for the click listener, which is set again on each bind so a recycled row
        // opens the post it now shows.
        final Post post = posts.get(position);
        holder.tvTitle.setText(post.getTitle());
        holder.tvTime.setText(Utils.getFormattedTime(post.getCreateTime()));
        // A null play count is shown as 0, e.g. null gives "0" plus the play word and 42 gives
        // "42" plus the play word.
        holder.tvPlayNum.setText((post.getPlayNum() == null ? 0 : post.getPlayNum()) + "次播放");
        Picasso.with(context).load(post.getImg()).into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the id, unlike RankAdapter and PostAdapter, which pass the whole
                // Post.
                DetailActivity.start(context, post.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_play_num)
        TextView tvPlayNum;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
