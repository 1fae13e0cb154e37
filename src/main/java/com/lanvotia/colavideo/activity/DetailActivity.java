/*
 * Shows one video post: it plays the video, fills a header with the author, labels, play count and
 * like state, and lists paged comments under it. The post comes either as a serialized object or
 * as an id that is fetched first, and init() runs only once a post is in hand, because every later
 * handler reads the post field. Like, collect, follow and comment calls go through the API classes
 * and update the views and the post object in their callbacks. The commentId field ties onReply,
 * the editor action and the touch dispatch together: it decides whether the next submitted text is
 * a top-level comment or a reply.
 */
package com.lanvotia.colavideo.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.adapter.CommentAdapter;
import com.lanvotia.colavideo.api.CommentApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.ShareDialog;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click handler for like and download, as the refresh and load-more
 * listener of the swipe layout, and as the adapter's reply listener.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener, CommentAdapter.OnReplyListener {
    
    @BindView(R.id.player)
    JZVideoPlayerStandard player;
    /**
     * The header views below are found inside the inflated comment header in init(), not bound by
     * ButterKnife, because they live in the list's header view rather than in the activity layout.
     */
    private CircleImageView ivAvatar;
    @BindView(R.id.swipe_target)
    SwipeMenuRecyclerView rvComment;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvDownload;
    private TextView tvLike;
    private TextView tvNum;
    @BindView(R.id.et_comment)
    EditText etComment;
    private LinearLayout llFollow;
    
    /**
     * Set in onCreate from the extras or later by the detail request; null until then, so handlers
     * reachable before loading check it first.
     */
    private Post post;
    
    private CommentAdapter adapter;
    /**
     * Backing list shared with the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<Comment> comments;
    private FlexboxLayout flLabels;
    /**
     * One-based comment page number; onLoadMore raises it and failed requests lower it again.
     */
    private int page = 1;
    
    private int postId;
    /**
     * Id of the comment being replied to; null means the next submission is a top-level comment on
     * the post.
     */
    private Integer commentId = null;
    @BindView(R.id.tv_star)
    TextView tvStar;
    /**
     * Logged-in user, or null when nobody is logged in; re-read in onResume.
     */
    private UserInfo userInfo;
    
    /**
     * Opens the screen with only a post id; onCreate then loads the post before building the
     * views.
     */
    public static void start(Context context, int postId) {
        Intent starter = new Intent(context, DetailActivity.class);
        starter.putExtra("postId", postId);
        context.startActivity(starter);
    }
    
    /**
     * Opens the screen with a full post, which skips the detail request.
     */
    public static void start(Context context, Post post) {
        Intent starter = new Intent(context, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("post", post);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A serialized post takes priority; the int extra is read only when no post came with the
        // intent.
        post = bundle != null ? (Post) bundle.getSerializable("post") : null;
        if (post == null) {
            postId = getIntent().getIntExtra("postId", -1);
            // The id defaults to -1, so a missing extra ends the activity.
            if (postId < 0) {
                finish();
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        // Read before the detail request so the request can carry the current user's id, or null
        // for a guest.
        userInfo = UserStore.getStore(this).getUserInfo();
        if (post != null) {
            init();
        } else {
            PostApi.create(getContext()).detail(postId, userInfo != null ? userInfo.getId() : null).enqueue(new Callback<Result<Post>>() {
                @Override
                public void onResponse(@NonNull Call<Result<Post>> call, @NonNull Response<Result<Post>> response) {
                    // init() runs only on a successful response; if the request fails or the
                    // server reports no success, the header and comments are never filled.
                    if (response.isSuccessful() && response.body().success) {
                        post = response.body().data;
                        init();
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<Result<Post>> call, @NonNull Throwable t) {
                    
                }
            });
        }
    }
    
    /**
     * Wires the list, the header and the player from the loaded post, then starts playback and the
     * first comment page; it must run only after post is set.
     */
    @SuppressLint("SetTextI18n")
    void init() {
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        
        comments = new ArrayList<>();
        adapter = new CommentAdapter(this, comments);
        adapter.setOnReplyListener(this);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The header is inflated with the recycler view as its parent for layout parameters but
        // not attached, because addHeaderView attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.comment_header, rvComment, false);
        rvComment.addHeaderView(headerView);
        rvComment.setAdapter(adapter);
        
        ivAvatar = headerView.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.start(DetailActivity.this, post.getUserId());
            }
        });
        flLabels = headerView.findViewById(R.id.fl_labels);
        tvName = headerView.findViewById(R.id.tv_name);
        tvTime = headerView.findViewById(R.id.tv_time);
        tvContent = headerView.findViewById(R.id.tv_content);
        tvDownload = headerView.findViewById(R.id.tv_download);
        tvLike = headerView.findViewById(R.id.tv_like);
        tvNum = headerView.findViewById(R.id.tv_num);
        llFollow = headerView.findViewById(R.id.ll_follow);
        
        llFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a logged-in user; a guest gets a toast and the login screen
                // instead.
                if (userInfo == null) {
                    ToastUtils.s(getContext(), "请先登录");
                    LoginActivity.start(getContext(), LoginActivity.GO_BACK);
                } else {
                    // Disabled until the request finishes so repeated taps cannot send duplicate
                    // follow requests; both callbacks enable it again.
                    llFollow.setEnabled(false);
                    UserApi.create(getContext())
                           .follow(userInfo.getId(), post.getUserId())
                           .enqueue(new Callback<Result<Integer>>() {
                               @Override
                               public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                                   llFollow.setEnabled(true);
                                   if (response.isSuccessful() && response.body().success) {
                                       // A successful follow hides the follow button, the same
                                       // state getFollowInfo produces for an already followed
                                       // author.
                                       llFollow.setVisibility(View.GONE);
                                       ToastUtils.s(getContext(), "关注成功");
                                   }
                               }
                               
                               @Override
                               public void onFailure(Call<Result<Integer>> call, Throwable t) {
                                   llFollow.setEnabled(true);
                               }
                           });
                }
            }
        });
        
        // The play count line is left unchanged when the server sent no count.
        if (post.getPlayNum() != null) {
            tvNum.setText(post.getPlayNum() + "次播放");
        }
        if (post.getLabelInfos() != null) {
            // One label view is inflated per label into the flex layout; with no labels the layout
            // stays empty.
            for (LabelInfo label : post.getLabelInfos()) {
                TextView labelView = (TextView) LayoutInflater.from(this).inflate(R.layout.post_label, flLabels, false);
                labelView.setText(label.getLabelName());
                flLabels.addView(labelView);
            }
        }
        
        tvName.setText(post.getUserInfo().getNickname());
        // Formats the creation time as, for example, "2020-01-05 14:03:09".
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(post.getCreateTime()));
        // A post with an empty title hides the content line entirely.
        if (TextUtils.isEmpty(post.getTitle())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(post.getTitle());
        }
        // A non-null praise id means the current user already liked the post; the activated state
        // is what onClick later uses to choose between like and unlike.
        if (post.getPraiseId() != null) {
            tvLike.setActivated(true);
        }
        // A count of zero shows the fixed word instead of the number, and the same rule is
        // repeated in both like callbacks.
        if (post.getPraiseNum() > 0) {
            tvLike.setText(String.valueOf(post.getPraiseNum()));
        } else {
            tvLike.setText("赞");
        }
        
        tvDownload.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        // Same pattern for collecting: a collection id means the post is already collected, and
        // collect() reads the activated state.
        if (post.getCollectionId() != null) {
            tvStar.setActivated(true);
        }
        
        Picasso.with(this).load(post.getUserInfo().getIcon()).placeholder(R.drawable.avatar).into(ivAvatar);
        
        player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(this).load(post.getImg()).into(player.thumbImageView);
        // The empty string is the title shown on the player.
        player.setUp(post.getUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
        
        // The player's own back button closes the whole screen.
        player.backButton.setVisibility(View.VISIBLE);
        player.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For a logged-in user the server decides whether the follow button shows: success means
        // already following, so the button is hidden; failure leaves it in its layout state.
        if (userInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userInfo.getId());
            map.put("followId", post.getUserId());
            UserApi.create(getContext())
                   .getFollowInfo(map)
                   .enqueue(new Callback<Result<Object>>() {
                       @Override
                       public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                           if (response.isSuccessful() && response.body().success) {
                               llFollow.setVisibility(View.GONE);
                           } else {
                               llFollow.setVisibility(View.VISIBLE);
                           }
                       }
                       
                       @Override
                       public void onFailure(Call<Result<Object>> call, Throwable t) {
                       
                       }
                   });
        } else {
            // Guests always see the follow button, and tapping it sends them to login.
            llFollow.setVisibility(View.VISIBLE);
        }
        // Playback and the history record start as soon as the header is filled, before any
        // comment has arrived.
        autoPlay();
        
        // Loads comment page 1, since page starts at 1 and init() runs once.
        getData();
    }
    
    /**
     * Only the like view is handled here; the download view is registered too but falls through
     * the switch with no action.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_like:
                // Disabled first so a second tap cannot fire another request before the response;
                // each callback path, and the guest path, enables it again.
                tvLike.setEnabled(false);
                // Activated means liked, so this branch deletes the like by its stored praise id.
                if (tvLike.isActivated()) {
                    PostApi.create(this).delLike(post.getPraiseId()).enqueue(new Callback<Result<String>>() {
                        @Override
                        public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                            if (response.isSuccessful() && response.body().success) {
                                // Clears the id and lowers the count so a later tap takes the like
                                // branch; a count going from 1 to 0 shows the word again.
                                post.setPraiseId(null);
                                post.setPraiseNum(post.getPraiseNum() - 1);
                                tvLike.setActivated(false);
                                if (post.getPraiseNum() > 0) {
                                    tvLike.setText(String.valueOf(post.getPraiseNum()));
                                } else {
                                    tvLike.setText("赞");
                                }
                            }
                            tvLike.setEnabled(true);
                        }
                        
                        @Override
                        public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
                            tvLike.setEnabled(true);
                        }
                    });
                } else {
                    // A guest reaches the like request only after logging in; onResume then
                    // refreshes userInfo.
                    if (userInfo == null) {
                        tvLike.setEnabled(true);
                        ToastUtils.s(this, "请先登录");
                        LoginActivity.start(this, LoginActivity.GO_BACK);
                    } else {
                        PostApi.create(this)
                               .like(userInfo.getId(), post.getId())
                               .enqueue(new Callback<Result<Integer>>() {
                                   @Override
                                   public void onResponse(@NonNull Call<Result<Integer>> call, @NonNull Response<Result<Integer>> response) {
                                       if (response.isSuccessful() && response.body().success) {
                                           post.setPraiseNum(post.getPraiseNum() + 1);
                                           // The response data is the new praise id, kept so an
                                           // unlike can delete exactly this like.
                                           post.setPraiseId(response.body().data);
                                           tvLike.setActivated(true);
                                           if (post.getPraiseNum() > 0) {
                                               tvLike.setText(String.valueOf(post.getPraiseNum()));
                                           } else {
                                               tvLike.setText("赞");
                                           }
                                           // Pulses the like view to 1.5 times its size and back
                                           // on both axes over 600 ms, slowing toward the end.
                                           ObjectAnimator oa1 = ObjectAnimator.ofFloat(tvLike, "scaleY",
                                                   1f, 1.5f, 1f);
                                           ObjectAnimator oa2 = ObjectAnimator.ofFloat(tvLike, "scaleX",
                                                   1f, 1.5f, 1f);
                                           AnimatorSet as = new AnimatorSet();
                                           as.playTogether(oa1, oa2);
                                           as.setDuration(600);
                                           as.setInterpolator(new DecelerateInterpolator(1.3f));
                                           as.start();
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
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // The video player gets the back press first, for example to leave full screen; the
        // activity closes only when the player does not consume it.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from login, likes, follows and comments go out as the new user.
        userInfo = UserStore.getStore(this).getUserInfo();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases any playing video when the screen leaves the foreground, so no sound
        // keeps playing behind another screen.
        JZVideoPlayer.releaseAllVideos();
    
    }
    
    @OnClick(R.id.tv_share)
    public void share() {
        // A post opened by id is shared once it has loaded.
        if (post == null) {
            return;
        }
        // The dialog gets the post id, a fixed app title, the post title, a share link built from
        // the post id, and the cover image.
        ShareDialog shareDialog = new ShareDialog(this, post.getId(), "可乐视频", post.getTitle(), "http://www.videoshare.example/postInfo/share?id=" + post.getId(), post.getImg());
        shareDialog.show();
    }
    
    @OnClick(R.id.tv_star)
    void collect() {
        // Tapping the star before the post has loaded does nothing.
        if (post == null) {
            return;
        }
        // Same guard as the like button: disabled until the request answers, and enabled again on
        // every path.
        tvStar.setEnabled(false);
        if (tvStar.isActivated()) {
            // Activated means collected, so the stored collection id is deleted.
            PostApi.create(this).delCollect(post.getCollectionId()).enqueue(new Callback<Result<String>>() {
                @Override
                public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                    if (response.isSuccessful() && response.body().success) {
                        tvStar.setActivated(false);
                    }
                    tvStar.setEnabled(true);
                }
                
                @Override
                public void onFailure(@NonNull Call<Result<String>> call, @NonNull Throwable t) {
                    tvStar.setEnabled(true);
                }
            });
        } else {
            // The logged-in user is read fresh from the store here instead of from the field.
            UserInfo userInfo = UserStore.getStore(this).getUserInfo();
            if (userInfo == null) {
                tvStar.setEnabled(true);
                ToastUtils.s(this, "请先登录");
                LoginActivity.start(this, LoginActivity.GO_BACK);
            } else {
                PostApi.create(this).collect(userInfo.getId(), post.getId()).enqueue(new Callback<Result<Integer>>() {
                    @Override
                    public void onResponse(@NonNull Call<Result<Integer>> call, @NonNull Response<Result<Integer>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // The response data is the collection id, kept for a later delete.
                            post.setCollectionId(response.body().data);
                            tvStar.setActivated(true);
                            ObjectAnimator oa1 = ObjectAnimator.ofFloat(tvStar, "scaleY",
                                    1f, 1.5f, 1f);
                            ObjectAnimator oa2 = ObjectAnimator.ofFloat(tvStar, "scaleX",
                                    1f, 1.5f, 1f);
                            AnimatorSet as = new AnimatorSet();
                            as.playTogether(oa1, oa2);
                            as.setDuration(600);
                            as.setInterpolator(new DecelerateInterpolator(1.3f));
                            as.start();
                        }
                        tvStar.setEnabled(true);
                    }
                    
                    @Override
                    public void onFailure(@NonNull Call<Result<Integer>> call, @NonNull Throwable t) {
                        tvStar.setEnabled(true);
                    }
                });
            }
        }
    }
    
    /**
     * Submits the comment text when the keyboard's action key is pressed; it always returns true,
     * so the action is consumed even when nothing is sent.
     */
    @OnEditorAction(R.id.et_comment)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String content = etComment.getText().toString();
        // Empty text or a post that is still loading sends nothing and leaves the input unchanged.
        if (post != null && !TextUtils.isEmpty(content)) {
            if (userInfo == null) {
                ToastUtils.s(this, "请先登录");
                LoginActivity.start(this, LoginActivity.GO_BACK);
            } else {
                // For a top-level comment the post id is sent and the parent id is null; for a
                // reply the post id is null and commentId names the parent.
                CommentApi.create(getContext()).comment(commentId == null ? post.getId() : null, commentId, userInfo.getId(), null, content).enqueue(new Callback<Result<Comment>>() {
                    @Override
                    public void onResponse(@NonNull Call<Result<Comment>> call, @NonNull Response<Result<Comment>> response) {
                        if (response.isSuccessful()) {
                            
                            if (response.body().success) {
                                ToastUtils.s(getContext(), "评论成功");
                                Comment newComment = response.body().data;
                                // A reply is inserted first in its parent's sub-comment list,
                                // creating the list if needed; only top-level comments are
                                // searched, so a reply whose parent is not loaded is not shown
                                // until a refresh.
                                if (newComment.getCommentId() != null) {
                                    for (int i = 0; i < comments.size(); i++) {
                                        Comment c = comments.get(i);
                                        if (c.getId().equals(newComment.getCommentId())) {
                                            if (c.getSubComments() == null) {
                                                c.setSubComments(new ArrayList<Comment>());
                                            }
                                            c.getSubComments().add(0, newComment);
                                            break;
                                        }
                                    }
                                } else {
                                    // A new top-level comment goes to the top of the list,
                                    // matching the list order.
                                    comments.add(0, response.body().data);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // The server's error message is shown as is when it reports
                                // failure.
                                ToastUtils.s(getContext(), response.body().error);
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(@NonNull Call<Result<Comment>> call, @NonNull Throwable t) {
                        ToastUtils.s(getContext(), "评论失败，请稍后再试");
                    }
                });
                // Reply mode and the input are reset right after sending, before the response
                // arrives, so a failed request leaves no draft text.
                commentId = null;
                etComment.setHint("评论一下...");
                etComment.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the token of the view that fired the action.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return true;
    }
    
    /**
     * Requests one page of 20 comments for the current page number, with the user id when logged
     * in or null for a guest.
     */
    private void getData() {
        CommentApi.create(getContext()).postComments(userInfo != null ? userInfo.getId() : null, post.getId(), page, 20).enqueue(new Callback<Result<PageResult<Comment>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Response<Result<PageResult<Comment>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // Page 1 replaces the list, which makes a pull-to-refresh drop old comments,
                    // while later pages are appended.
                    if (response.body().data.page.getCurrentPage() == 1) {
                        comments.clear();
                        
                    }
                    comments.addAll(response.body().data.pp);
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
                // Both indicators are stopped on every outcome, because the same request serves
                // refresh and load-more.
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }
            
            @Override
            public void onFailure(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Throwable t) {
                if (page > 1) {
                    page--;
                }
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }
        });
    }
    
    @Override
    public void onLoadMore() {
        // The page is raised before the request; getData lowers it again if the request fails.
        page++;
        getData();
    }
    
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes getData clear the list when the response comes back.
        page = 1;
        getData();
    }
    
    /**
     * Called by the adapter when a comment's reply action is used; it puts the input into reply
     * mode for that comment, and only the name and comment id are used.
     */
    @Override
    public void onReply(String name, int commentId, int userId) {
        // Stored for onEditorAction; cleared after sending or by a tap outside the input.
        this.commentId = commentId;
        etComment.setText("");
        etComment.setHint("回复" + name);
        etComment.setFocusable(true);
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Starts the player and records a viewing history entry for this post; a guest sends a null
     * user id, and the result of the history call is ignored.
     */
    public void autoPlay() {
        player.startVideo();
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        UserApi.create(getContext())
               .addHistory(userInfo != null ? userInfo.getId() : null, post.getId())
               .enqueue(new Callback<Result<String>>() {
                   @Override
                   public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                   
                   }
                   
                   @Override
                   public void onFailure(Call<Result<String>> call, Throwable t) {
                   
                   }
               });
    }
    
    /**
     * On a finger-down outside the focused input while a reply is pending, hides the keyboard and
     * returns the input to top-level comment mode; the touch is still passed on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only reply mode is cancelled by an outside tap; with no pending reply the
                // keyboard and text are left alone.
                if (commentId != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    commentId = null;
                    etComment.setHint("评论一下...");
                    etComment.setText("");
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Events other than finger-down go to the window and then to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    
    /**
     * Returns true when the view is an input and the touch lies outside its bounds in window
     * coordinates; any other view, or null, gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // Bounds are checked with strict comparisons, so a touch exactly on an edge counts as
            // outside; for example, with an input at left 0, top 1800, width 1080 and height 120,
            // bottom is 1920, so y 1850 with x 500 stays inside and y 500 is outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
