/*
 * Shows a paged, searchable list of posts from PostApi.reviewList in a RecyclerView, with pull to
 * refresh, load more, and batch delete of the selected items. ButterKnife binds the views in
 * onCreateView, and then onViewCreated runs init to wire the swipe layout, the adapter and the
 * search box close listener. Every load path (resume, refresh, load more, search submit, search
 * close) first sets page and search and then calls getData. getData fills the posts list given to
 * the adapter and shows or hides the empty view. The host can drive selection through checkAll,
 * setEditMod and setBtnsVisible, which work only once the view is bound and init has run.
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
import android.widget.Button;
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

public class ReviewedFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.search_box)
    SearchBox    searchBox;
    @BindView(R.id.swipe_target)
    RecyclerView rv;

    @BindView(R.id.stl)
    SwipeToLoadLayout  stl;
    @BindView(R.id.btn_decline)
    Button             btnDecline;
    @BindView(R.id.ll_btns)
    LinearLayout       llBtns;
    @BindView(R.id.empty)
    LinearLayout       empty;
    /**
     * Built in init, so it is null until onViewCreated has run.
     */
    private ReviewAdapter adapter;
    /**
     * init replaces this with a fresh list before creating the adapter, so the list from this
     * initializer is never shown; getData clears and appends in place so the adapter sees its
     * changes.
     */
    private List<Post>    posts   = new ArrayList<>();
    /**
     * Page number sent to reviewList, starting at 1. Each fresh load sets it back to 1, onLoadMore
     * raises it before the request, and a failed request for a later page lowers it again.
     */
    private int           page    = 1;
    /**
     * Current search term; the empty string means no filter. A submit sets it from the search box
     * and closing the box resets it.
     */
    private String        search  = "";
    private String        mParam1;
    private String        mParam2;

    public ReviewedFragment() {
        // Required empty public constructor
    }

    /**
     * Delegates to the adapter, which is null before init, so calling this before onViewCreated
     * throws NullPointerException.
     */
    public void checkAll() {
        adapter.checkAll();
    }

    public void setEditMod(boolean b) {
        adapter.setEditMod(b);
    }

    /**
     * llBtns is set only by ButterKnife binding, so this needs the view to exist.
     */
    public void setBtnsVisible(int visible) {
        llBtns.setVisibility(visible);
    }

    /**
     * Use this factory method to create a new instance of
     * ReviewedFragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     *
     * @return A new instance of fragment ReviewedFragment.
     */
    public static ReviewedFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle because the system re-creates fragments through the empty
        // constructor and then restores their arguments.
        ReviewedFragment fragment = new ReviewedFragment();
        Bundle         args     = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reviewed, container, false);
        // Binding must come before init, which uses stl, rv and searchBox.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // Both gestures are routed back to this fragment's onRefresh and onLoadMore.
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        posts = new ArrayList<>();
        adapter = new ReviewAdapter(getContext(), posts);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        // Closing the search drops the filter and reloads from page 1 without a term.
        searchBox.setOnCloseListener(new SearchBox.OnCloseListener() {
            @Override
            public void onClose() {
                search = "";
                page = 1;

                getData();
            }
        });
    }

    @OnEditorAction(R.id.et_search)
    boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // A blank box is ignored, so the previous term and results stay in place.
        if (searchBox.getText().length() > 0) {
            search = searchBox.getText().toString();
            page = 1;
            getData();
            // Hides the soft keyboard once the search request has been sent.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so this is the first load. It also reloads page 1 on
        // every return to the screen, and that response replaces any later pages already shown.
        page = 1;
        getData();
    }

    @OnClick({R.id.btn_back_empty, R.id.btn_decline})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back_empty:
                // From the empty-state screen the back button opens MainActivity.
                startActivity(new Intent(getContext(), MainActivity.class));
                break;
            case R.id.btn_decline:
                delete();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. For example, from page 2 this asks for page 3,
        // and if that fails the callbacks set it back to 2, so the next swipe asks for 3 again.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    private void getData() {
        // The request carries the current search term and page, and the response is handled on
        // Retrofit's callback.
        PostApi.create(getContext())
                .reviewList(1, search, page, 20)
                .enqueue(new Callback<Result<PageResult<Post>>>() {
                    @Override
                    public void onResponse(Call<Result<PageResult<Post>>> call, Response<Result<PageResult<Post>>> response) {
                        // Both the HTTP status and the body's own success flag must pass before
                        // the list changes.
                        if (response.isSuccessful() && response.body().success) {
                            // The clear depends on the page the server reports, not on the local
                            // field: a page 1 response replaces the list and any other page is
                            // appended.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                posts.clear();
                            }
                            posts.addAll(response.body().data.pp);
                            adapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            page--;
                        }
                        // The empty view follows the list size, so a failed first load also shows
                        // it.
                        if (posts.size() == 0) {
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.GONE);
                        }
                        // Both indicators are stopped whichever gesture started the load, because
                        // only one of them can be active.
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }

                    @Override
                    public void onFailure(Call<Result<PageResult<Post>>> call, Throwable t) {
                        if (page > 1) {
                            page--;
                        }
                        if (posts.size() == 0) {
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.GONE);
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }
                });
    }

    public void delete() {
        // The same selection string goes to the server and to removeItems, so the local removal
        // matches the request; it is final so the callback can read it.
        final String ids = adapter.getSelected();
        PostApi.create(getContext()).batchDelete(ids)
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            ToastUtils.s(getContext(), "操作成功");
                            // Rows are removed locally only after the server confirms; the page is
                            // not reloaded.
                            adapter.removeItems(ids);
                        } else {
                            ToastUtils.s(getContext(), "操作失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable t) {
                        // A network failure shows the same failure toast as a rejected response.
                        ToastUtils.s(getContext(), "操作失败");
                    }
                });
    }
}
