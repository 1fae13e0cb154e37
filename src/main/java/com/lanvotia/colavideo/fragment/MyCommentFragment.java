/*
 * Lists the stored user's comments or replies in a RecyclerView with pull-to-refresh and
 * load-more. The type argument picks the mode once in onCreate: 0 loads myComment and any other
 * value loads myReply, with the adapter set to 1 or 2 to match. page is shared state: onRefresh
 * resets it to 1, onLoadMore increments it, and getData requests that page of 20 and rolls it back
 * if the request does not succeed. An empty view with a back button replaces the list whenever
 * nothing has been loaded.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.MainActivity;
import com.lanvotia.colavideo.adapter.MyCommentAdapter;
import com.lanvotia.colavideo.api.CommentApi;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommentFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";

    /**
     * 0 selects comments and any other value selects replies. It is read from the arguments before
     * the views exist.
     */
    private int type = 0;
    @BindView(R.id.swipe_target)
    RecyclerView rv;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.empty)
    LinearLayout empty;

    private MyCommentAdapter adapter;
    private List<Comment> comments;

    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;

    public MyCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MyCommentFragment.
     */
    public static MyCommentFragment newInstance(int param1) {
        MyCommentFragment fragment = new MyCommentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_comment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        // The list is created before the adapter that receives it and before the first getData,
        // whose callback writes into it.
        comments = new ArrayList<>();
        adapter = new MyCommentAdapter(getContext(), comments);
        if (type == 0) {
            adapter.setType(1);
        } else {
            adapter.setType(2);
        }
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setItemViewCacheSize(4);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ContextCompat.getColor(getContext(), R.color.windowBackgroundColor))
                .size(Utils.dp2px(getContext(), 10)).margin(0, 0).build());
        // Loads page 1 as soon as the views are set up.
        getData();
    }

    @OnClick(R.id.btn_back_empty)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_empty:
                startActivity(new Intent(getContext(), MainActivity.class));
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page advances before fetching, and getData undoes this if the request does not
        // succeed.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    private void getData() {
        Callback<Result<PageResult<Comment>>> callback = new Callback<Result<PageResult<Comment>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Response<Result<PageResult<Comment>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // The server's currentPage, not the local page, decides between replacing and
                    // appending: page 1 clears earlier items, and later pages add to the end.
                    if (response.body().data.page.getCurrentPage() == 1) {
                        comments.clear();
                    }
                    comments.addAll(response.body().data.pp);
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
                if (comments.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                // Both indicators are stopped, whichever action started the request.
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }

            @Override
            public void onFailure(@NonNull Call<Result<PageResult<Comment>>> call, @NonNull Throwable t) {
                if (page > 1) {
                    page--;
                }
                if (comments.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                stl.setRefreshing(false);
                stl.setLoadingMore(false);
            }
        };
        // Expects a logged-in user; the id is taken from UserStore.
        UserInfo userInfo = UserStore.getStore(getContext()).getUserInfo();
        if (type == 0) {
            // Page size is fixed at 20.
            CommentApi.create(getContext()).myComment(userInfo.getId(), page, 20)
                    .enqueue(callback);
        } else {
            CommentApi.create(getContext()).myReply(userInfo.getId(), page, 20)
                    .enqueue(callback);
        }
    }
}
