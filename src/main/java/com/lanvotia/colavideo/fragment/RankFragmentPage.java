/*
 * Shows one ranking list of posts in a RecyclerView inside a SwipeToLoadLayout, fetching pages of
 * 20 from PostApi.rank. The rank type comes from the factory argument, and the period comes from
 * the day, week, month or total radio buttons. Together, page, rankType and rankStyle decide what
 * getData fetches. Pull-to-refresh resets page to 1 and load-more increments it; a failed load
 * rolls that increment back, so the same page is requested again next time.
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
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.adapter.RankAdapter;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A {@link Fragment} showing one ranking list.
 * Use the {@link RankFragmentPage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RankFragmentPage extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";

    @BindView(R.id.swipe_target)
    RecyclerView          rv;
    @BindView(R.id.stl)
    SwipeToLoadLayout     stl;
    private RankAdapter   adapter;
    /**
     * Backing list shared with RankAdapter. It is changed in place and the adapter notified; after
     * onViewCreated it is never replaced.
     */
    private List<Post>    list;
    /**
     * 1-based number of the page most recently requested.
     */
    private int           page     = 1;
    private String        rankType = "play";
    /**
     * Period sent to the rank API; it is day until a radio button changes it.
     */
    private String        rankStyle;

    public RankFragmentPage() {
        rankStyle = "day";
    }

    public static RankFragmentPage newInstance(String rankType) {
        RankFragmentPage fragment = new RankFragmentPage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rankType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rankType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rank_page, container, false);
        // Lets the page apply system-window insets; onHiddenChanged turns this off while the page
        // is hidden.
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

        list = new ArrayList<>();
        adapter = new RankAdapter(getContext(), list);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
        rv.setItemViewCacheSize(4);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ContextCompat.getColor(getContext(), R.color.dividerColorDark)).size(1)
                .margin(Utils.dp2px(getContext(), 15f), 0).build());
        // Loads page 1 only after the list and adapter exist, since getData writes into both.
        getData();

    }

    /**
     * Requests the current page for rankType and rankStyle. Both callbacks stop the refresh and
     * load-more spinners whatever the outcome.
     */
    private void getData() {
        PostApi.create(getContext()).rank(rankType, rankStyle, page, 20)
                .enqueue(new Callback<Result<PageResult<Post>>>() {
                    @Override
                    public void onResponse(@NonNull Call<Result<PageResult<Post>>> call,
                            @NonNull Response<Result<PageResult<Post>>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // The page number reported by the server, not the local counter,
                            // decides whether to replace or append. Page 1 clears the list before
                            // the new rows are added.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                list.clear();
                            }
                            list.addAll(response.body().data.pp);
                            adapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            page--;
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Result<PageResult<Post>>> call,
                            @NonNull Throwable t) {
                        // Same rollback as the unsuccessful-response branch, applied to network
                        // failures.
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
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @OnCheckedChanged({R.id.rb_day, R.id.rb_week, R.id.rb_month, R.id.rb_total})
    void onCheckedChange(CompoundButton button, boolean checked) {
        // The button being unchecked also fires this callback. Acting only on the checked one
        // avoids a second request.
        if (checked) {
            switch (button.getId()) {
            case R.id.rb_day:
                rankStyle = "day";
                break;
            case R.id.rb_week:
                rankStyle = "week";
                break;
            case R.id.rb_month:
                rankStyle = "month";
                break;
            case R.id.rb_total:
                rankStyle = "total";
                break;
            }
            // Clears the rows of the previous period at once, so they are not shown while the new
            // period loads from page 1.
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getData();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public void onHiddenChanged(boolean hidden) {
        // Toggles inset handling and asks for insets to be applied again, so a page shown again
        // gets back the insets it dropped while hidden. requestApplyInsets needs API 20, which is
        // why the method carries that annotation.
        if (getView() != null) {
            if (hidden) {
                getView().setFitsSystemWindows(false);
            } else {
                getView().setFitsSystemWindows(true);
            }
            getView().requestApplyInsets();
        }
        super.onHiddenChanged(hidden);
    }
}
