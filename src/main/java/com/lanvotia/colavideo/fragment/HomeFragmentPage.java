/*
 * Shows a paged, pull-to-refresh list of posts loaded from the URL given to newInstance.
 * newInstance stores the URL in the arguments, and onCreate reads it back. onCreateView inflates
 * and binds the views, and onViewCreated wires the swipe layout and recycler to one shared list,
 * then loads the first page. onRefresh resets the page to 1 and onLoadMore advances it; either way
 * getData requests 20 posts for the current page. A result for page 1 replaces the list and any
 * later page is appended, while a failed load steps the counter back. Hiding the fragment releases
 * all video players and switches system-window fitting off.
 */
package com.lanvotia.colavideo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayer;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.adapter.PostAdapter;
import com.lanvotia.colavideo.api.PostApi;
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

public class HomeFragmentPage extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Both views are filled by ButterKnife.bind in onCreateView, so they are null before that.
     */
    @BindView(R.id.stl) SwipeToLoadLayout stl;
    @BindView(R.id.swipe_target) RecyclerView rv;

    private static final String ARG_URL = "url";

    private String url;

    private List<Post> list;
    private PostAdapter adapter;
    /**
     * One-based number of the page last requested; onLoadMore raises it before the request and
     * getData lowers it again if that request fails.
     */
    private int page = 1;

    /**
     * The URL goes into the arguments bundle rather than a field, so onCreate can read it back
     * when the system recreates the fragment.
     */
    public static HomeFragmentPage newInstance(String url) {
        HomeFragmentPage fragment = new HomeFragmentPage();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Starts out fitting system windows; onHiddenChanged switches this off and on as the
        // fragment is hidden and shown.
        view.setFitsSystemWindows(true);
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

        // The adapter holds this same list, and getData changes it in place before notifying, so
        // the field must not be reassigned to a new list.
        list = new ArrayList<>();
        adapter = new PostAdapter(getContext(), list);
        rv.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        rv.setItemViewCacheSize(4);
        rv.setAdapter(adapter);
        // Draws a 10dp divider in the window background colour between rows, with no side margins.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).color(ContextCompat
                .getColor(getContext(), R.color.windowBackgroundColor))
                .size(Utils.dp2px(getContext(), 10.0F)).margin(0, 0).build());
        getData();
    }


    @Override
    public void onLoadMore() {
        // Example: with three pages loaded, page becomes 4 before the request; if it fails,
        // getData sets it back to 3 so the next load-more asks for page 4 again.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Requests page 1; that response clears the list before adding, so the refresh replaces
        // everything rather than appending.
        page = 1;
        getData();
    }

    private void getData() {
        // With no stored user, a null id is sent, so the request goes out without a user.
        UserInfo userInfo = UserStore.getStore(getContext()).getUserInfo();
        PostApi.create(getContext())
                .recommend(url, userInfo == null ? null : userInfo.getId(), page, 20)
                .enqueue(new Callback<Result<PageResult<Post>>>() {
                    @Override
                    public void onResponse(@NonNull Call<Result<PageResult<Post>>> call,
                                           @NonNull Response<Result<PageResult<Post>>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // The branch uses the server-reported current page, not the local
                            // counter: page 1 replaces the list, and any other page appends its
                            // posts after those already shown.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                list.clear();
                            }
                            list.addAll(response.body().data.pp);
                        } else if (page > 1) {
                            page--;
                        }
                        // Both indicators are stopped, because this callback does not know whether
                        // a refresh or a load-more started the request.
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                        // A full rebind is used because the list may have been cleared as well as
                        // extended.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Result<PageResult<Post>>> call,
                                          @NonNull Throwable t) {
                        // The list is unchanged on failure, so only the counter and the indicators
                        // are reset and the adapter is not notified.
                        if (page > 1) {
                            page--;
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }
                });
    }

    /**
     * requestApplyInsets below needs API 20, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Any playing video is stopped when the fragment is hidden.
            JZVideoPlayer.releaseAllVideos();
        }
        // getView is null when the view is not created, so the inset change is skipped then.
        if (getView() != null) {
            if (hidden) {
                getView().setFitsSystemWindows(false);
            } else {
                getView().setFitsSystemWindows(true);
            }
            // Insets are dispatched again so the new fitsSystemWindows value takes effect straight
            // away.
            getView().requestApplyInsets();
        }
        super.onHiddenChanged(hidden);
    }
}
