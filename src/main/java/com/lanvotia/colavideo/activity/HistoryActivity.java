/*
 * Shows the signed-in user's play history as a paged list with pull-to-refresh and load-more, and
 * lets the user clear it all. getData is the single loader: onRefresh resets the page to 1,
 * onLoadMore advances it, and a successful clear resets it and reloads. The shared page counter
 * and history list are written from those callbacks, and the counter is rolled back when a load
 * fails so the next load-more asks for the same page again. Without a stored user the activity
 * closes before any layout is set.
 */
package com.lanvotia.colavideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lanvotia.colavideo.adapter.HistoryAdapter;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.PlayHistory;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.swipe_target)
    RecyclerView rv;
    @BindView(R.id.stl)
    SwipeToLoadLayout stl;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.btn_del)
    Button btnDel;
    @BindView(R.id.empty)
    LinearLayout empty;
    @BindView(R.id.tv_del)
    TextView tvDel;
    /**
     * The adapter is built over the same list object as history, so getData changes history in
     * place and then only notifies the adapter.
     */
    private HistoryAdapter adapter;
    private List<PlayHistory> history;
    private UserInfo userInfo;
    private boolean editMod = false;
    /**
     * One-based number of the page last requested from the server.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserStore.getStore(this).getUserInfo();
        // Returning before setContentView means no views are bound and init never runs, so getData
        // is never reached with a null userInfo.
        if (userInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        init();
    }

    void init() {
        stl.setOnRefreshListener(this);
        stl.setOnLoadMoreListener(this);
        stl.setRefreshEnabled(true);
        stl.setLoadMoreEnabled(true);
        history = new ArrayList<>();
        adapter = new HistoryAdapter(this, history);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        rv.setAdapter(adapter);
        // Dividers are 1 px thick and inset 15 dp on the left only.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.dividerColorDark)).size(1).margin(Utils.dp2px(this, 15.0F), 0).build());
        getData();
    }

    @OnClick({R.id.iv_back, R.id.btn_back_empty, R.id.tv_del, R.id.tv_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens MainActivity from the empty-state button; this activity is not finished.
            case R.id.btn_back_empty:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_del:
                // Clearing asks for confirmation first; only the positive button starts the
                // request.
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("确定清除播放记录")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog.setMessage("正在删除");
                                progressDialog.show();
                                PostApi.create(getContext())
                                        .clearUserHistory(userInfo.getId())
                                        .enqueue(new Callback<Result<String>>() {
                                            @Override
                                            public void onResponse(Call<Result<String>> call,
                                                                   Response<Result<String>> response) {
                                                progressDialog.dismiss();
                                                if (response.isSuccessful() &&
                                                        response.body().success) {
                                                    ToastUtils.s(getContext(), "清除成功");
                                                    // After a successful clear the list is reloaded from
                                                    // the first page, which replaces its contents and
                                                    // shows the empty view if nothing comes back.
                                                    page = 1;
                                                    getData();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Result<String>> call,
                                                                  Throwable t) {
                                                progressDialog.dismiss();
                                            }
                                        });
                            }
                        }).show();
                break;
        }
    }

    /**
     * Requests the page numbered page with 20 items per page and merges it into history; every
     * outcome updates the empty view and stops both the refresh and load-more spinners.
     */
    private void getData() {
        UserApi.create(getContext())
                .getPlayHistory(userInfo.getId(), page, 20)
                .enqueue(new Callback<Result<PageResult<PlayHistory>>>() {
                    @Override
                    public void onResponse(Call<Result<PageResult<PlayHistory>>> call,
                                           Response<Result<PageResult<PlayHistory>>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            // Clearing is keyed to the page the server reports, not the local
                            // counter, so a first-page reply replaces the list while later pages
                            // append.
                            if (response.body().data.page.getCurrentPage() == 1) {
                                history.clear();
                            }
                            history.addAll(response.body().data.pp);
                            adapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            page--;
                        }
                        if (history.size() == 0) {
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.GONE);
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }

                    @Override
                    public void onFailure(Call<Result<PageResult<PlayHistory>>> call, Throwable t) {
                        // Same rollback as an unsuccessful reply above.
                        if (page > 1) {
                            page--;
                        }
                        if (history.size() == 0) {
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.GONE);
                        }
                        stl.setRefreshing(false);
                        stl.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; getData undoes it if the load fails.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }
}
