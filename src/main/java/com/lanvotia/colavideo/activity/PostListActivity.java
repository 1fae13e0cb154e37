/*
 * Shows one paged list of posts chosen by the type extra: the user's collection, posts the user
 * liked, posts in a category or posts with a label. The title, the type and, for category and
 * label, the id come from the launching intent, and bad values finish the activity. Every request
 * goes through getData with the shared page counter and ends in one shared callback. This holds
 * for the first load, pull-to-refresh and load-more alike. That callback fills the list, toggles
 * the empty view and stops both spinners.
 */
package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.adapter.PostAdapter;
import com.lanvotia.colavideo.api.CategoryApi;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.empty)
    LinearLayout empty;
    @BindView(R.id.swipe_target)
    RecyclerView rv;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    public static final int TYPE_COLLECTION = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_HISTORY = 3;
    public static final int TYPE_LIKE = 4;
    public static final int TYPE_LABEL = 5;

    private String title;
    private Integer categoryId;
    private Integer type;
    private Integer labelId;

    /**
     * Page to request next; starts at 1, is raised before a load-more and lowered back when that
     * request fails, so it never drops below 1.
     */
    private int page = 1;
    private Callback<Result<PageResult<Post>>> callback;
    private PostAdapter adapter;
    private List<Post> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            finish();
        }
        // getIntExtra returns -1 when the extra is missing, so an absent type fails the check
        // below.
        type = intent.getIntExtra("type", -1);
        if (type < 1) {
            finish();
        }
        // categoryId and labelId are read only for their own type and stay null otherwise; init
        // uses that null to decide whether to mark an active label.
        if (type == TYPE_CATEGORY) {
            categoryId = getIntent().getIntExtra("categoryId", -1);
            if (categoryId < 0) {
                finish();
            }
        } else if (type == TYPE_LABEL) {
            labelId = getIntent().getIntExtra("labelId", -1);
            if (labelId < 0) {
                finish();
            }
        }

        setContentView(R.layout.activity_collection);
        ButterKnife.bind(this);
        init();
    }

    void init() {
        tvTitle.setText(title);

        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);

        list = new ArrayList<>();
        adapter = new PostAdapter(this, list);
        if (labelId != null) {
            adapter.setActiveLabelId(labelId);
        }

        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setItemViewCacheSize(4);
        rv.setAdapter(adapter);
        // A 10dp divider in the window background colour with no margin, so posts look separated
        // by gaps.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this, R.color.windowBackgroundColor))
                .size(Utils.dp2px(this, 10))
                .margin(0, 0)
                .build());

        callback = new Callback<Result<PageResult<Post>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<PageResult<Post>>> call, @NonNull Response<Result<PageResult<Post>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // The server's current page, not the local counter, decides: page 1 replaces
                    // the list, so a refresh after several loads starts over, and any later page
                    // is appended.
                    if (response.body().data.page.getCurrentPage() == 1) {
                        list.clear();
                    }
                    list.addAll(response.body().data.pp);
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
                if (list.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                // Both indicators are stopped whichever gesture started the request.
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }

            @Override
            public void onFailure(@NonNull Call<Result<PageResult<Post>>> call, @NonNull Throwable t) {
                if (page > 1) {
                    page--;
                }
                if (list.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }
        };
        getData();
    }

    private void getData() {
        // Collection and like requests read the user's id directly, so they need a logged-in user.
        // Category and label requests send a null user id when nobody is logged in. Every request
        // asks for 20 posts per page.
        UserInfo user = UserStore.getStore(this).getUserInfo();
        switch (type) {
            case TYPE_COLLECTION:
                UserApi.create(this)
                        .getUserCollection(user.getId(), page, 20)
                        .enqueue(callback);
                break;
            case TYPE_LIKE:
                PostApi.create(this)
                        .postPraised(user.getId(), page, 20)
                        .enqueue(callback);
                break;
            case TYPE_CATEGORY:
                CategoryApi.create(this)
                        .postsByCateByPage(user != null ? user.getId() : null, categoryId, page, 20)
                        .enqueue(callback);
                break;
            case TYPE_LABEL:
                PostApi.create(this)
                        .allPostByLabelByPage(user != null ? user.getId() : null, labelId, page, 20)
                        .enqueue(callback);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_back_empty})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_back_empty:
                // The empty view's button opens MainActivity; this activity is not finished.
                startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1; the callback then clears the list when that page
        // arrives.
        page = 1;
        getData();
    }
}
