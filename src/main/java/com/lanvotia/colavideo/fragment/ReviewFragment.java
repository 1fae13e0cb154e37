/*
 * Runs the pending-review list: it loads pages of 20 posts into a shared list shown by
 * ReviewAdapter, with pull-to-refresh, load-more and a title search. The page counter and the
 * search text are fields that every load reads, so refresh, search, closing the search and
 * resuming each reset page to 1 before calling getData. The hosting screen controls batch mode
 * through checkAll, setEditMod and setBtnsVisible; the buttons then send the selected ids and drop
 * them from the list once the server agrees.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.adapter.ReviewAdapter;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.SearchBox;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts waiting for review (state 0), paged and searchable by title like ReviewedFragment. In batch
 * mode the buttons pass or decline the selected posts.
 */
public class ReviewFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.search_box)
    SearchBox         searchBox;
    @BindView(R.id.swipe_target)
    RecyclerView      rv;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.ll_btns)
    LinearLayout      llBtns;
    @BindView(R.id.empty)
    LinearLayout      empty;
    /**
     * Created in onViewCreated, so checkAll and setEditMod must not be called before the view
     * exists.
     */
    private ReviewAdapter adapter;
    /**
     * Owned here and handed to the adapter by reference, so getData fills it and the adapter sees
     * the changes.
     */
    private List<Post>    posts  = new ArrayList<>();
    /**
     * The 1-based page to request; load-more increments it first, and getData rolls it back if
     * that load fails.
     */
    private int           page   = 1;
    /**
     * An empty string means no title filter.
     */
    private String        search = "";

    public ReviewFragment() {
        // Required empty public constructor
    }

    public void checkAll() {
        adapter.checkAll();
    }

    public void setEditMod(boolean b) {
        adapter.setEditMod(b);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBtnsVisible(int visible) {
        llBtns.setVisibility(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        // The adapter wraps posts itself, not a copy, so notifyDataSetChanged after changing posts
        // is enough.
        adapter = new ReviewAdapter(getContext(), posts);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        searchBox.setOnCloseListener(new SearchBox.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the search drops the filter and reloads from page 1.
                search = "";
                page = 1;
                getData();
            }
        });
    }

    @OnEditorAction(R.id.et_search)
    boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // An empty box does nothing, so the previous search stays in effect.
        if (searchBox.getText().length() > 0) {
            search = searchBox.getText().toString();
            page = 1;
            getData();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        // Returning false lets the editor action also get its default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A post passed or declined in ReviewActivity leaves this list on return.
        page = 1;
        getData();
    }

    @OnClick({R.id.btn_back_empty, R.id.btn_pass, R.id.btn_decline})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back_empty:
                startActivity(new Intent(getContext(), MainActivity.class));
                break;
            case R.id.btn_pass:
                review(1);
                break;
            case R.id.btn_decline:
                review(2);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; getData undoes this on failure, e.g. page 3 failing goes
        // back to 2.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    private void getData() {
        PostApi.create(getContext())
                .reviewList(0, search, page, 20)
                .enqueue(new Callback<Result<PageResult<Post>>>() {
                    @Override
                    public void onResponse(Call<Result<PageResult<Post>>> call, Response<Result<PageResult<Post>>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // The page number in the server's reply, not the local counter,
                            // decides this: page 1 replaces the list, while later pages are
                            // appended.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                posts.clear();
                            }
                            posts.addAll(response.body().data.pp);
                            adapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            page--;
                        }
                        // Runs on every reply so that the empty view and both spinners settle
                        // whatever the result.
                        showEmpty();
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }

                    @Override
                    public void onFailure(Call<Result<PageResult<Post>>> call, Throwable t) {
                        if (page > 1) {
                            page--;
                        }
                        showEmpty();
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }
                });
    }

    private void showEmpty() {
        // The empty view shows whenever the list holds no posts, including after a failed first
        // load.
        empty.setVisibility(posts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the selected ids with state 1 (pass) or 2 (decline); they leave the list once the
     * server agrees.
     */
    private void review(int state) {
        // Read once and reused for removeItems, so rows checked after the tap are not removed when
        // the reply arrives.
        final String ids = adapter.getSelected();
        PostApi.create(getContext()).batchReview(ids, state)
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            ToastUtils.s(getContext(), "操作成功");
                            // removeItems also drops these ids from the adapter's selection.
                            adapter.removeItems(ids);
                            showEmpty();
                        } else {
                            ToastUtils.s(getContext(), "操作失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable t) {
                        ToastUtils.s(getContext(), "操作失败");
                    }
                });
    }
}
