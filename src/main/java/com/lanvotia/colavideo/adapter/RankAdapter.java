/*
 * Binds ranked posts as rows showing their place, cover, title, and play and like counts, in the
 * order the list already has. The place is taken from the adapter position, so the caller must
 * supply the list already sorted. A tap on a row opens the detail screen with the whole Post.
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
import com.lanvotia.colavideo.activity.DetailActivity;
import com.lanvotia.colavideo.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Ranked post rows: place, cover, title and counts. A tap opens the post.
 */
public class RankAdapter extends BaseAdapter<RankAdapter.ViewHolder> {
    private Context context;
    private List<Post> list;

    public RankAdapter(Context context, List<Post> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Post post = list.get(position);
        // Positions start at zero, so the first row reads 1 and the tenth reads 10.
        holder.tvRank.setText(String.valueOf(position + 1));
        holder.tvTitle.setText(post.getTitle());
        // Both counts share one text view, e.g. 120 plays and 8 likes give "120", the play word,
        // two spaces, "8" and the like word.
        holder.tvNum.setText(post.getPlayNum() + "次播放  " + post.getPraiseNum() + "赞");
        Picasso.with(context).load(post.getImg()).into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(context, post);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_rank)
        TextView tvRank;
        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_num)
        TextView tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
