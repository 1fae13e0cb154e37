/*
 * Shows review-list posts and, in edit mode, keeps a set of checked post ids that survives
 * scrolling and rebinding. Selection is keyed by post id rather than by position, so getSelected
 * and removeItems still match the right posts after the list changes. The owning fragment switches
 * modes with setEditMod, selects every row with checkAll, reads getSelected to send a batch
 * request and, once the server agrees, passes the same string back to removeItems.
 */
package com.lanvotia.colavideo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.ReviewActivity;
import com.lanvotia.colavideo.model.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts of the review lists. In edit mode each row shows a check box and a tap toggles it;
 * otherwise a tap opens the post in ReviewActivity.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    private Context      context;
    private List<Post>   posts;
    private boolean      editMod;
    /**
     * Ids of the checked posts; setEditMod clears it, so every edit session starts with nothing
     * checked.
     */
    private Set<Integer> selected = new HashSet<>();

    public ReviewAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    public void setEditMod(boolean editMod) {
        this.editMod = editMod;
        // Clearing here means that leaving edit mode and entering it again drops earlier checks.
        selected.clear();
        notifyDataSetChanged();
    }

    public void checkAll() {
        for (Post post : posts) {
            // A set makes repeats harmless, so posts that are already checked simply stay checked.
            selected.add(post.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * The checked posts' ids joined by commas, in list order.
     */
    public String getSelected() {
        // Walks posts rather than the set so the output follows list order and skips ids no longer
        // listed; e.g. posts 7, 3, 9 with 3 and 9 checked give "3,9", and nothing checked gives an
        // empty list to join.
        List<String> ids = new ArrayList<>();
        for (Post post : posts) {
            if (selected.contains(post.getId())) {
                ids.add(String.valueOf(post.getId()));
            }
        }
        return Utils.join(ids, ",");
    }

    /**
     * Drops the posts whose ids are in the comma-separated string.
     */
    public void removeItems(String ids) {
        // Matches on the string form of the ids, the same form that getSelected produces.
        List<String> removed = Arrays.asList(ids.split(","));
        // Walks backwards so that removing index i does not shift the indexes still to be visited.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (removed.contains(String.valueOf(posts.get(i).getId()))) {
                // Dropped from the selection as well, so a removed post's id does not stay
                // checked.
                selected.remove(posts.get(i).getId());
                posts.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Post post = posts.get(position);
        holder.tvTitle.setText(post.getTitle());
        // A post without user info shows an empty name instead of failing.
        holder.tvName.setText(post.getUserInfo() == null ? "" : post.getUserInfo().getNickname());
        holder.tvTime.setText(Utils.getFormattedTime(post.getCreateTime()));
        Picasso.with(context).load(post.getImg()).into(holder.ivCover);
        holder.cb.setVisibility(editMod ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled row keeps the check state of the post it showed
        // before.
        holder.cb.setChecked(selected.contains(post.getId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMod) {
                    // Set.remove returns false when the id was absent, so this single test
                    // toggles: an absent id is added and a present one is removed.
                    if (!selected.remove(post.getId())) {
                        selected.add(post.getId());
                    }
                    // Only this row's box is updated; no full refresh is needed.
                    holder.cb.setChecked(selected.contains(post.getId()));
                } else {
                    ReviewActivity.start(context, post.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb)
        CheckBox  cb;
        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.tv_title)
        TextView  tvTitle;
        @BindView(R.id.tv_name)
        TextView  tvName;
        @BindView(R.id.tv_time)
        TextView  tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
