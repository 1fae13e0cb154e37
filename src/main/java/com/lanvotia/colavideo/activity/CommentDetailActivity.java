/*
 * Shows one comment, passed in as the serializable "comment" extra, as the header of a list of its
 * paged replies, with a like toggle on the header and an input field for posting replies. onCreate
 * reads the extra and binds the views, init builds the header and the adapter, and getData loads
 * replies into the `comments` list that the adapter renders in place. Swipe refresh and load-more
 * change `page` and then call getData again. A reply target comes from the adapter through
 * onReply, is used when the editor action sends, and is cleared after sending or by a tap outside
 * the field.
 */
package com.lanvotia.colavideo.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.adapter.CommentAdapter;
import com.lanvotia.colavideo.api.CommentApi;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, CommentAdapter.OnReplyListener {
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.swipe_target)
    SwipeMenuRecyclerView rvComment;
    @BindView(R.id.et_comment)
    EditText etComment;
    /**
     * 1-based page to request next; load-more raises it before fetching, and getData lowers it
     * again if that fetch fails.
     */
    private int page = 1;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvLike;

    private CommentAdapter adapter;
    /**
     * The adapter holds this same list, so it is always changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<Comment> comments;
    /**
     * Null means nobody is logged in; liking and replying check this, and getData sends a null
     * user id in that case.
     */
    private UserInfo userInfo;

    private Comment comment;
    /**
     * Author to address a reply to, set by onReply; null sends a plain reply to the header
     * comment.
     */
    private Integer toUserId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        if (getIntent().getExtras() != null) {
            comment = (Comment) getIntent().getExtras().getSerializable("comment");
        } else {
            finish();
        }
        // init reads `comment` straight away, so it must be non-null before the views are bound
        // and filled.
        if (comment == null) {
            finish();
            return;
        }
        // Binding must come before init, which uses stl, rvComment and etComment.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        userInfo = UserStore.getStore(this).getUserInfo();

        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);

        comments = new ArrayList<>();
        adapter = new CommentAdapter(this, comments);
        adapter.setOnReplyListener(this);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Inflated against rvComment for its layout params but not attached, because addHeaderView
        // does the attaching.
        View headerView = LayoutInflater.from(this).inflate(R.layout.comment_header, rvComment, false);
        rvComment.addHeaderView(headerView);
        rvComment.setAdapter(adapter);

        // These views live inside the header layout, so they are looked up on headerView rather
        // than on the activity.
        ivAvatar = headerView.findViewById(R.id.iv_avatar);
        tvName = headerView.findViewById(R.id.tv_name);
        tvTime = headerView.findViewById(R.id.tv_time);
        tvContent = headerView.findViewById(R.id.tv_content);
        tvLike = headerView.findViewById(R.id.tv_like);

        tvName.setText(comment.getUserInfo().getNickname());
        tvTime.setText(Utils.getFormattedTime(comment.getCreateTime()));
        tvContent.setText(comment.getContent());

        // A non-null praiseId means the current user has liked this comment; the activated state
        // then picks the unlike branch on click.
        if (comment.getPraiseId() != null) {
            tvLike.setActivated(true);
        }
        // The count shows only when positive, e.g. 3 shows "3" while 0 shows the plain label.
        if (comment.getPraiseNum() > 0) {
            tvLike.setText(String.valueOf(comment.getPraiseNum()));
        } else {
            tvLike.setText("赞");
        }
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while a request runs so a second tap cannot send an overlapping like or
                // unlike; every callback path enables it again.
                tvLike.setEnabled(false);
                if (tvLike.isActivated()) {
                    // Unliking deletes by the stored praiseId, the id the like request returned.
                    CommentApi.create(getContext()).delLikeComment(comment.getPraiseId()).enqueue(new Callback<Result<String>>() {
                        @Override
                        public void onResponse(@NonNull Call<Result<String>> call, @NonNull Response<Result<String>> response) {
                            if (response.isSuccessful() && response.body().success) {
                                comment.setPraiseId(null);
                                // Counting down from 1 gives 0, so the text falls back to the
                                // label below.
                                comment.setPraiseNum(comment.getPraiseNum() - 1);
                                tvLike.setActivated(false);
                                if (comment.getPraiseNum() > 0) {
                                    tvLike.setText(String.valueOf(comment.getPraiseNum()));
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
                    if (userInfo == null) {
                        // No request is sent here, so the button is enabled again at once before
                        // the login screen opens.
                        tvLike.setEnabled(true);
                        ToastUtils.s(CommentDetailActivity.this, "请先登录");
                        LoginActivity.start(CommentDetailActivity.this, LoginActivity.GO_BACK);
                    } else {
                        CommentApi.create(getContext()).likeComment(userInfo.getId(), comment.getId()).enqueue(new Callback<Result<Integer>>() {
                            @Override
                            public void onResponse(@NonNull Call<Result<Integer>> call, @NonNull Response<Result<Integer>> response) {
                                if (response.isSuccessful() && response.body().success) {
                                    comment.setPraiseNum(comment.getPraiseNum() + 1);
                                    // The server returns the new like's id, which a later unlike
                                    // needs.
                                    comment.setPraiseId(response.body().data);
                                    tvLike.setActivated(true);
                                    if (comment.getPraiseNum() > 0) {
                                        tvLike.setText(String.valueOf(comment.getPraiseNum()));
                                    } else {
                                        tvLike.setText("赞");
                                    }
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
            }
        });


        Picasso.with(this).load(comment.getUserInfo().getIcon()).placeholder(R.drawable.avatar).into(ivAvatar);
        // First fetch, with page still 1.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from login, likes and replies go out as the new user.
        userInfo = UserStore.getStore(this).getUserInfo();
    }

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @Override
    public void onLoadMore() {
        // If this page fails, getData lowers the number again so the next load-more retries the
        // same page.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Back to page 1; the response for page 1 clears the list before adding, so a refresh
        // replaces the list instead of appending to it.
        page = 1;
        getData();
    }

    @Override
    public void onReply(String name, int commentId, int userId) {
        // Stores the target author for the next send and shows the name in the hint; the text is
        // cleared so a half-typed message is not sent as this reply.
        toUserId = userId;
        etComment.setText("");
        etComment.setHint("回复" + name);
        etComment.setFocusable(true);
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getData() {
        // Asks for 20 replies per page of the header comment, with the user id or null when not
        // logged in.
        CommentApi.create(getContext()).commentComments(userInfo != null ? userInfo.getId() : null, comment.getId(), page, 20).enqueue(new Callback<Result<PageResult<Comment>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Response<Result<PageResult<Comment>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // Clearing depends on the page the server reports, so page 1 replaces the list
                    // and later pages append, e.g. page 3 adds rows 41 to 60.
                    if (response.body().data.page.getCurrentPage() == 1) {
                        comments.clear();
                    }
                    comments.addAll(response.body().data.pp);
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    // Page 1 is never lowered, so a failed refresh keeps the counter at 1.
                    page--;
                }
                // Both spinners are stopped, whether a refresh or a load-more started the request.
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Throwable t) {
                if (page > 1) {
                    page--;
                }
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
                progressDialog.dismiss();
            }
        });
    }

    @OnEditorAction(R.id.et_comment)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String content = etComment.getText().toString();
        // Empty text sends nothing, yet the action is still consumed below.
        if (!TextUtils.isEmpty(content)) {
            if (userInfo == null) {
                ToastUtils.s(this, "请先登录");
                LoginActivity.start(this, LoginActivity.GO_BACK);
            } else {
                // Posts under the header comment's id, addressed to toUserId, which is null for a
                // plain reply.
                CommentApi.create(getContext()).comment(null, comment.getId(), userInfo.getId(), toUserId, content).enqueue(new Callback<Result<Comment>>() {
                    @Override
                    public void onResponse(@NonNull Call<Result<Comment>> call, @NonNull Response<Result<Comment>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().success) {
                                ToastUtils.s(getContext(), "评论成功");
                                // The new reply goes to the top of the list whatever page is
                                // loaded.
                                comments.add(0, response.body().data);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.s(getContext(), response.body().error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Result<Comment>> call, @NonNull Throwable t) {
                        ToastUtils.s(getContext(), "评论失败，请稍后再试");
                    }
                });
                // The input is reset as soon as the request is queued, before any response, so the
                // text is gone even if posting then fails.
                toUserId = null;
                etComment.setHint("评论一下...");
                etComment.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
            }
        }

        // Returning true marks the editor action as handled, whether or not anything was sent.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 点击EditText以外的区域时
            View v = getCurrentFocus();
            // An outside tap only resets the field while a reply target is set; a plain comment
            // keeps its text and keyboard.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (toUserId != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                    toUserId = null;
                    etComment.setHint("评论一下...");
                    etComment.setText("");
                }
            }
            // ACTION_DOWN takes the normal dispatch path; every other event goes straight to the
            // window below.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only when the window's views did not consume the event.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds in the window. Example: a field at left 0, top 1800, 1080 wide and 120 high gives
     * true for a touch at y 500. The checks are strict, so a touch exactly on an edge also counts
     * as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        // With no focused view, or a focused view that is not an EditText, the result stays false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }
}
