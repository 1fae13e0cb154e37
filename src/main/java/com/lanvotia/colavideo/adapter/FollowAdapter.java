/*
 * Binds each UserInfo to an item_follow row with nickname, description, avatar and a follow
 * button. The button's text comes from followId and type. A tap disables the button and calls
 * follow or cancelFollow. Each of those updates followId on the user object in the shared list
 * from the server's answer, then calls notifyDataSetChanged. That rebind redraws the text and
 * enables the button again. A tap anywhere else on the row opens ProfileActivity for that user.
 */
package com.lanvotia.colavideo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.activity.ProfileActivity;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Users I follow (type 1) or my fans (type 2). A user's followId is set while I follow them; the
 * button follows or unfollows and a tap on the row opens the profile.
 */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {

    private Context        context;
    private List<UserInfo> list;
    /**
     * Decides the label for a followed user: type 1 shows "取消关注", any other type shows "已关注".
     */
    private int            type;

    public FollowAdapter(Context context, List<UserInfo> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final UserInfo user = list.get(position);
        holder.tvName.setText(user.getNickname());
        // An empty or null description is shown as "暂无简介".
        holder.tvDescription.setText(TextUtils.isEmpty(user.getDescription()) ? "暂无简介" : user.getDescription());
        Picasso.with(context).load(user.getIcon()).placeholder(R.drawable.avatar).into(holder.ivAvatar);
        // A followed user in type 1 reads "取消关注", in type 2 reads "已关注", and an unfollowed user
        // reads "关注" in either type.
        holder.tvFollow.setText(user.getFollowId() != null ? (type == 1 ? "取消关注" : "已关注") : "关注");
        // Recycled rows are enabled again on every bind. This is how a button disabled by a tap
        // comes back once the request ends and the adapter is notified.
        holder.tvFollow.setEnabled(true);
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot send a duplicate request while one is pending.
                holder.tvFollow.setEnabled(false);
                if (user.getFollowId() != null) {
                    cancelFollow(user);
                } else {
                    follow(user);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to the activity, which hands it to its fragments.
                ProfileActivity.start(context, user.getId());
            }
        });
    }

    private void follow(final UserInfo user) {
        // The current user from UserStore is the follower; a stored user is required here.
        UserInfo me = UserStore.getStore(context).getUserInfo();
        UserApi.create(context).follow(me.getId(), user.getId()).enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // The returned data is the new follow record's id. It is kept so cancelFollow
                    // can send it later.
                    user.setFollowId(response.body().data);
                } else {
                    ToastUtils.s(context, "操作失败");
                }
                // Notifies on success and on failure alike, so the button is always re-enabled and
                // its text matches followId.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                ToastUtils.s(context, "操作失败");
                notifyDataSetChanged();
            }
        });
    }

    private void cancelFollow(final UserInfo user) {
        // Unfollowing sends the follow record's id, not the user's id.
        UserApi.create(context).cancelFollow(user.getFollowId()).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // Clearing followId turns the row back into a "关注" button on the next bind.
                    user.setFollowId(null);
                } else {
                    ToastUtils.s(context, "操作失败");
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                ToastUtils.s(context, "操作失败");
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView        tvName;
        @BindView(R.id.tv_description)
        TextView        tvDescription;
        @BindView(R.id.tv_follow)
        TextView        tvFollow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
