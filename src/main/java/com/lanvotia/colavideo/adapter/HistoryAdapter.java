/*
 * Binds each PlayHistory item to an item_history row. The row shows "观看于 " plus the time formatted
 * as yyyy-MM-dd HH:mm, and the title and cover of the item's nested post. Tapping the row opens
 * DetailActivity for the item's postId. The list is held by reference, so the owner updates it and
 * notifies the adapter.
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
import com.lanvotia.colavideo.model.PlayHistory;
import com.lanvotia.colavideo.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Play history: the played post's cover and title, and when it was played. A tap opens the post.
 */
public class HistoryAdapter extends BaseAdapter<HistoryAdapter.ViewHolder> {

    private Context context;
    private List<PlayHistory> history;

    public HistoryAdapter(Context context, List<PlayHistory> history) {
        this.context = context;
        this.history = history;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PlayHistory item = history.get(position);
        // The nested post must be present, because its title and image are read without a null
        // check.
        final Post post = item.getPostInfo();
        holder.tvTime.setText("观看于 " + Utils.getFormattedTime(item.getCreateTime()));
        holder.tvTitle.setText(post.getTitle());
        // No placeholder is set, so the cover stays empty until the image loads.
        Picasso.with(context).load(post.getImg()).into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post by the history item's own postId, not by the nested post object.
                DetailActivity.start(context, item.getPostId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_time)
        TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
