/*
 * Runs the search screen. Before a query it shows a scrolling panel with hot words and
 * recommendations fetched by getData, plus up to ten saved history chips; after a query it shows a
 * paged post list. Hot words, history chips and the keyboard action each call search(), which
 * stores the keyword, records history, resets page and calls searchPost. searchPost reads the
 * shared keyword and page fields, so pull-to-refresh and load-more reuse the last query. It swaps
 * the panel for the result list, and on failure it steps page back. Closing the search box brings
 * the panel back.
 */
package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.adapter.RankAdapter;
import com.lanvotia.colavideo.api.SearchApi;
import com.lanvotia.colavideo.model.HotSearch;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.SearchRecommend;
import com.lanvotia.colavideo.model.SearchResult;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.HistoryStore;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.view.SearchBox;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is both the refresh and the load-more listener of stl, so pulling the list down or
 * up ends in searchPost with the current keyword.
 */
public class SearchActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    @BindView(R.id.search_box)
    SearchBox searchBox;
    @BindView(R.id.fl_hot)
    FlexboxLayout flHot;
    @BindView(R.id.ll_history_list)
    FlexboxLayout llHistoryList;
    @BindView(R.id.rl_history)
    RelativeLayout rlHistory;
    @BindView(R.id.ll_rec_list)
    LinearLayout llRecList;

    /**
     * Holds the pre-search panel. A successful searchPost hides it and shows llResult, and the
     * search box close listener reverses that swap.
     */
    @BindView(R.id.sv_search)
    ScrollView svSearch;
    @BindView(R.id.tv_video_num)
    TextView tvVideoNum;
    @BindView(R.id.tv_user_num)
    TextView tvUserNum;

    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.ll_result)
    LinearLayout llResult;
    /**
     * Shown when a request fails or a result set is empty. It is hidden again when the search box
     * closes or a new search starts.
     */
    @BindView(R.id.empty)
    LinearLayout empty;

    /**
     * Loaded from HistoryStore once in init; only its first ten entries become chips.
     */
    private List<String> history;
    /**
     * The list given to RankAdapter. searchPost clears and appends to this same instance and then
     * calls notifyDataSetChanged.
     */
    private List<Post> posts;
    private List<UserInfo> userInfos;

    private RankAdapter adapter;
    /**
     * The last submitted query. Refresh and load-more send it again until search() replaces it.
     */
    private String keyword;
    /**
     * 1-based page number for the next searchPost request. A new search and onRefresh reset it to 1,
     * and onLoadMore advances it before the request is sent.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        init();
    }

    /**
     * Listeners and the adapter are set before getData starts, so both swipe gestures and the
     * result list are ready before any response arrives.
     */
    private void init() {
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);

        posts = new ArrayList<>();
        userInfos = new ArrayList<>();

        adapter = new RankAdapter(this, posts);
        swipeTarget.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        swipeTarget.setAdapter(adapter);

        // The history header is hidden when the store returns no entries, so the trash icon is
        // only reachable when there is something to clear.
        history = HistoryStore.getHistory(this);
        if (history.size() > 0) rlHistory.setVisibility(View.VISIBLE);
        else rlHistory.setVisibility(View.GONE);

        // Caps the chips at ten. With 15 stored entries, indices 0 to 9 are shown and the rest
        // stay only in the store.
        for (int i = 0; i < Math.min(history.size(), 10); i++) {
            String s = history.get(i);
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.search_history, llHistoryList, false);
            tv.setText(s);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip text is copied into the box first, so the box matches the query
                    // being searched.
                    searchBox.setText(s);
                    search(s);
                }
            });
            llHistoryList.addView(tv);
        }

        // Closing the box returns to the pre-search panel but keeps posts, keyword and page, so
        // the old results are still there if llResult is shown again.
        searchBox.setOnCloseListener(new SearchBox.OnCloseListener() {
            @Override
            public void onClose() {
                svSearch.setVisibility(View.VISIBLE);
                llResult.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
            }
        });

        // Hot words and recommendations are requested once per activity creation.
        getData();
    }

    /**
     * Runs on any editor action. An empty box does nothing and leaves the keyboard open.
     */
    @OnEditorAction(R.id.et_search)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (searchBox.getText().length() > 0) {
            search(searchBox.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs.
        return false;
    }

    @OnClick({R.id.tv_cancel, R.id.iv_trash})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_trash:
                // A new empty list is saved to replace the stored history, and the whole history
                // section is hidden.
                history = new ArrayList<>();
                HistoryStore.setHistory(this, history);
                rlHistory.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fires two independent requests whose callbacks fill flHot and llRecList. On a failed or
     * unsuccessful response that section gets no children.
     */
    private void getData() {
        SearchApi.create(getContext()).hotSearch().enqueue(new Callback<Result<List<HotSearch>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<List<HotSearch>>> call, @NonNull Response<Result<List<HotSearch>>> response) {
                // All three checks must pass before data is read, so an HTTP error, a server-side
                // failure flag or missing data adds nothing.
                if (response.isSuccessful() && response.body().success && response.body().data != null) {
                    for (int i = 0; i < response.body().data.size(); i++) {
                        final HotSearch search = response.body().data.get(i);
                        TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.hot_word, flHot, false);
                        tv.setText(search.getHotWord());
                        // Integer division fades the words in pairs: i = 0 and 1 give 1.0, i = 2
                        // and 3 give 0.8, and i = 4 and 5 give about 0.6. From i = 6 on the result
                        // would be 0.4 or lower, so it is held at 0.6.
                        float alpha = 1 - 0.2f * (i / 2);
                        if (alpha < 0.6) alpha = 0.6f;
                        tv.setAlpha(alpha);
                        flHot.addView(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchBox.setText(search.getHotWord());
                                search(search.getHotWord());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Result<List<HotSearch>>> call, @NonNull Throwable t) {

            }
        });

        SearchApi.create(getContext()).searchRecommend().enqueue(new Callback<Result<List<SearchRecommend>>>() {
            @Override
            public void onResponse(Call<Result<List<SearchRecommend>>> call, Response<Result<List<SearchRecommend>>> response) {
                if (response.isSuccessful() && response.body().success && response.body().data != null) {
                    // One LayoutParams object, 30dp tall with a 35dp start margin, is reused by
                    // every recommendation row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(SearchActivity.this, 30));
                    params.setMarginStart(Utils.dp2px(SearchActivity.this,35));
                    for (int i = 0; i < response.body().data.size(); i++) {
                        final SearchRecommend recommend = response.body().data.get(i);
                        TextView tv = new TextView(SearchActivity.this);
                        tv.setLayoutParams(params);
                        // Rows get a 1-based rank before the title, so the first item shows 1 and
                        // then its title.
                        tv.setText((i + 1) + "、" + recommend.getTitle());

                        tv.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.black));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

                        llRecList.addView(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                                // The detail screen gets the post id under the "postId" key.
                                // Unlike the hot words, a recommendation opens the post directly
                                // without running a search.
                                intent.putExtra("postId",recommend.getPostId());
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<List<SearchRecommend>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request. If the request fails, searchPost undoes the step.
        page++;
        searchPost();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the server report currentPage 1, which makes the response handler replace
        // the list instead of appending.
        page = 1;
        searchPost();
    }

    /**
     * Entry point for every new query. It shows the progress dialog, which searchPost's callbacks
     * dismiss on both success and failure.
     */
    private void search(String s) {
        keyword = s;
        page = 1;
        // The keyword is added to history even if the request that follows fails.
        HistoryStore.add(this, s);
        progressDialog.setMessage("正在加载");
        progressDialog.show();
        searchPost();
        // Hidden after the request is queued; the callback, which runs later, shows it again if
        // needed.
        empty.setVisibility(View.GONE);
    }

    private void searchPost() {
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        // Sends the user id when someone is logged in and null otherwise, with a fixed page size
        // of 20.
        SearchApi.create(getContext()).searchPost(keyword, userInfo != null ? userInfo.getId() : null, page, 20).enqueue(new Callback<Result<SearchResult<Post>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<SearchResult<Post>>> call, @NonNull Response<Result<SearchResult<Post>>> response) {
                // Both swipe indicators are stopped whichever gesture started the request, along
                // with the dialog.
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body().success) {
                    svSearch.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                    // The list is cleared based on the page number the server reports, not the
                    // local page field. Any response for page 1 therefore replaces the results,
                    // and later pages append.
                    if (response.body().data.page.getCurrentPage() == 1) posts.clear();
                    posts.addAll(response.body().data.pp);
                    adapter.notifyDataSetChanged();
                    // Only an empty combined list shows the empty view. An empty later page added
                    // to earlier results does not.
                    if (posts.size() == 0) {
                        empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Undoes the load-more increment so the same page is asked for next time. For
                    // example, a failed page 3 sets page back to 2, and the next load-more
                    // requests 3 again. Page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Result<SearchResult<Post>>> call, @NonNull Throwable t) {
                // Same rollback as an unsuccessful response, for network or parse errors.
                if (page > 1) {
                    page--;
                }
                empty.setVisibility(View.VISIBLE);
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
                progressDialog.dismiss();
            }
        });

    }
}
