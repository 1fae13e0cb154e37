/*
 * Shows a list of Post rows with cover, title, formatted time, play and like counts, and lets each
 * one be deleted after a confirmation dialog. The adapter keeps the caller's list by reference, so
 * delete removes the post from the same list the screen owns and then redraws every row. Deletion
 * waits for the server: the post leaves the list only when the HTTP call succeeds and the Result
 * reports success; otherwise a failure toast shows and the list is left as it was.
 */
package com.lanvotia.colavideo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My uploads: cover, title, time and counts. A tap opens the post; the delete button removes the
 * upload on the server and then from the list.
 */
public class MyUploadAdapter extends RecyclerView.Adapter<MyUploadAdapter.ViewHolder> {

    private Context    context;
    /**
     * Shared with the caller rather than copied; getItemCount and binding read it directly, and
     * delete removes from it.
     */
    private List<Post> posts;

    public MyUploadAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured final so the listeners set below act on this row's post; they are set again on
        // every bind, so a recycled holder never keeps an older post's listener.
        final Post post = posts.get(position);
        holder.tvTitle.setText(post.getTitle());
        holder.tvTime.setText(Utils.getFormattedTime(post.getCreateTime()));
        // Counts are joined straight onto the suffix, e.g. a play count of 12 gives "12" followed
        // by the play word.
        holder.tvPlayNum.setText(post.getPlayNum() + "播放");
        holder.tvPraiseNum.setText(post.getPraiseNum() + "赞");
        Picasso.with(context).load(post.getImg()).into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the post id, unlike PostAdapter and RankAdapter, which pass the
                // whole Post.
                DetailActivity.start(context, post.getId());
            }
        });
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button has no listener and only closes the dialog; delete runs only
                // from the positive button.
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("确定删除该视频")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(post);
                            }
                        })
                        .show();
            }
        });
    }

    private void delete(final Post post) {
        // Retrofit delivers these callbacks on the Android main thread, so the list and the
        // adapter can be changed directly inside them.
        PostApi.create(context).del(post.getId()).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                // Both the HTTP status and the Result's success flag must hold; a 2xx reply with
                // success false counts as a failure.
                if (response.isSuccessful() && response.body().success) {
                    // Removes by object with List.remove(Object), not by position, so the right
                    // row goes even if positions have shifted since the tap.
                    posts.remove(post);
                    notifyDataSetChanged();
                    ToastUtils.s(context, "删除成功");
                } else {
                    ToastUtils.s(context, "删除失败");
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                // Network and parsing errors end here, with the list unchanged.
                ToastUtils.s(context, "删除失败");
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
        TextView  tvTitle;
        @BindView(R.id.tv_time)
        TextView  tvTime;
        @BindView(R.id.tv_play_num)
        TextView  tvPlayNum;
        @BindView(R.id.tv_praise_num)
        TextView  tvPraiseNum;
        @BindView(R.id.tv_delete)
        TextView  tvDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
