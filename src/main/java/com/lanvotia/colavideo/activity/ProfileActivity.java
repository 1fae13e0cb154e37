/*
 * Shows another user's public profile and post list and lets the viewer follow or unfollow that
 * user. The target id comes from the intent. On each resume the logged-in viewer is reread from
 * UserStore, and the profile and the first page of posts are reloaded. The loaded UserProfile is
 * shared state: it holds the follow id used to unfollow and the fan count, and the follow
 * callbacks update both in place. After a successful follow or unfollow the activity sets a
 * result, so the caller that used start can update its own copy of that user.
 */
package com.lanvotia.colavideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.adapter.UserPostAdapter;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.model.UserProfile;
import com.lanvotia.colavideo.store.UserStore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {


    /**
     * Request code used by start; the result intent carries "id", a boolean "follow" and, after a
     * follow, "followId".
     */
    public static final int REQUEST_PROFILE = 1;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.profile)
    TextView profile;
    @BindView(R.id.tv_profile)
    TextView tvProfile;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_follow_num)
    TextView tvFollowNum;
    @BindView(R.id.tv_fans_num)
    TextView tvFansNum;
    @BindView(R.id.btn_follow)
    LinearLayout btnFollow;
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.btn_cancel_follow)
    TextView btnCancelFollow;
    private int targetUserId;
    /**
     * Null until the first profile response succeeds; the follow button ignores taps while it is
     * null.
     */
    private UserProfile userProfile;
    private List<Post> posts;
    private UserPostAdapter adapter;
    /**
     * Logged-in viewer, or null when logged out; refreshed in onResume.
     */
    private UserInfo userInfo;
    private int page = 1;

    public static void start(Context context, int targetUserId) {
        // The context is cast to Activity to start for a result, so callers must pass an Activity.
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        ((Activity) context).startActivityForResult(intent, REQUEST_PROFILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which fails the check and finishes the activity.
        targetUserId = getIntent().getIntExtra("targetUserId", -1);
        if (targetUserId < 0) {
            finish();
        }
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Only wires the list and swipe listeners; the first fetch happens in onResume, which follows
     * onCreate.
     */
    private void init() {
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        posts = new ArrayList<>();
        adapter = new UserPostAdapter(this, posts);
        swipeTarget.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeTarget.setAdapter(adapter);
    }

    /**
     * The current user is reread on every resume, so coming back from login updates the viewer id
     * used for follow calls and the profile request. Posts, from page 1, and profile are fetched
     * again each time too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfo = UserStore.getStore(this).getUserInfo();
        page = 1;
        getData();
        getUserProfile();
    }

    @OnClick({R.id.iv_back, R.id.btn_follow, R.id.btn_cancel_follow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel_follow:
                // The button stays disabled until the call returns, so repeated taps cannot send
                // several cancel requests.
                btnCancelFollow.setEnabled(false);
                UserApi.create(getContext())
                        .cancelFollow(userProfile.getFollowId())
                        .enqueue(new Callback<Result<String>>() {
                            @Override
                            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                                if (response.isSuccessful() && response.body().success) {
                                    // On success the follow id is cleared and the fan count
                                    // lowered locally, without reloading the profile: 12 fans
                                    // become 11.
                                    userProfile.setFollowId(null);
                                    btnFollow.setVisibility(View.VISIBLE);
                                    btnCancelFollow.setVisibility(View.GONE);
                                    userProfile.setFansNum(userProfile.getFansNum() - 1);
                                    tvFansNum.setText(String.valueOf(userProfile.getFansNum()));
                                    // The result is replaced on every change, so after a follow
                                    // and then an unfollow the caller gets follow false.
                                    Intent intent = new Intent();
                                    intent.putExtra("id", targetUserId);
                                    intent.putExtra("follow", false);
                                    setResult(RESULT_OK, intent);
                                }
                                // Enabled again whatever the outcome, including a body with
                                // success false.
                                btnCancelFollow.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<Result<String>> call, Throwable t) {
                                btnCancelFollow.setEnabled(true);
                            }
                        });
                break;
            case R.id.btn_follow:
                // Logged-out users are sent to login first. onResume then reloads userInfo on
                // return. Until the profile has loaded, a tap does nothing.
                if (userInfo == null) {
                    LoginActivity.start(this, LoginActivity.GO_BACK);
                } else if (userProfile != null) {
                    btnFollow.setEnabled(false);
                    UserApi.create(getContext())
                            .follow(userInfo.getId(), targetUserId)
                            .enqueue(new Callback<Result<Integer>>() {
                                @Override
                                public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                                    if (response.isSuccessful() && response.body().success) {
                                        // The returned data is the new follow id; keeping it in
                                        // userProfile lets a later cancel use it without
                                        // reloading.
                                        userProfile.setFollowId(response.body().data);
                                        btnFollow.setVisibility(View.GONE);
                                        btnCancelFollow.setVisibility(View.VISIBLE);
                                        // Raised by one locally, for example from 11 to 12,
                                        // without fetching the profile again.
                                        userProfile.setFansNum(userProfile.getFansNum() + 1);
                                        tvFansNum.setText(String.valueOf(userProfile.getFansNum()));
                                        Intent intent = new Intent();
                                        intent.putExtra("id", targetUserId);
                                        intent.putExtra("follow", true);
                                        // followId is sent only with follow true, as there is none
                                        // after an unfollow.
                                        intent.putExtra("followId", response.body().data);
                                        setResult(RESULT_OK, intent);
                                    }
                                    btnFollow.setEnabled(true);
                                }

                                @Override
                                public void onFailure(Call<Result<Integer>> call, Throwable t) {
                                    btnFollow.setEnabled(true);
                                }
                            });
                }
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the callbacks undo it when the page cannot be loaded.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads posts only; the profile is reloaded on resume, not here.
        page = 1;
        getData();
    }

    private void getUserProfile() {
        UserApi.create(getContext())
                .getUserProfile(userInfo == null ? null : userInfo.getId(), targetUserId)
                .enqueue(new Callback<Result<UserProfile>>() {
                    @Override
                    public void onResponse(Call<Result<UserProfile>> call, Response<Result<UserProfile>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            userProfile = response.body().data;
                            tvFollowNum.setText(String.valueOf(userProfile.getFollowNum()));
                            tvFansNum.setText(String.valueOf(userProfile.getFansNum()));
                            // A non-null follow id means the viewer already follows this user, so
                            // the unfollow button replaces the follow button.
                            if (userProfile.getFollowId() != null) {
                                btnFollow.setVisibility(View.GONE);
                                btnCancelFollow.setVisibility(View.VISIBLE);
                            }
                            tvName.setText(userProfile.getNickname());
                            // An empty or null description hides both the label and the text.
                            if (TextUtils.isEmpty(userProfile.getDescription())) {
                                tvProfile.setVisibility(View.GONE);
                                profile.setVisibility(View.GONE);
                            } else {
                                tvProfile.setText(userProfile.getDescription());
                                tvProfile.setVisibility(View.VISIBLE);
                                profile.setVisibility(View.VISIBLE);
                            }
                            // The default avatar drawable shows while Picasso loads the icon.
                            Picasso.with(ProfileActivity.this)
                                    .load(userProfile.getIcon())
                                    .placeholder(R.drawable.avatar)
                                    .into(ivAvatar);

                        }
                    }

                    // A failed request leaves the profile views and userProfile as they were.
                    @Override
                    public void onFailure(Call<Result<UserProfile>> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches 20 posts of the target user for the current page.
     */
    private void getData() {
        PostApi.create(this)
                .userPost(targetUserId, page, 20)
                .enqueue(new Callback<Result<PageResult<Post>>>() {
                    @Override
                    public void onResponse(Call<Result<PageResult<Post>>> call, Response<Result<PageResult<Post>>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // A response for page 1 replaces the list, which is how resume and
                            // refresh reset it; later pages are appended.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                posts.clear();
                            }
                            posts.addAll(response.body().data.pp);
                            adapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            page--;
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }

                    @Override
                    public void onFailure(Call<Result<PageResult<Post>>> call, Throwable t) {
                        if (page > 1) {
                            page--;
                        }
                        // Stops both spinners whichever gesture started the call.
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }
                });
    }
}
