/*
 * The state argument passes through the fragment arguments into onCreate. onViewCreated then
 * builds the adapter, the cached RecyclerView and the swipe listeners before the first fetch.
 * onRefresh and onLoadMore set the shared page counter and call getData. The callback in getData
 * replaces or appends posts, or rolls page back on failure, then toggles the empty view and ends
 * both spinner states. A back button on the empty view opens MainActivity.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.lanvotia.colavideo.adapter.MyUploadAdapter;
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

/**
 * Lists the signed-in user's uploaded posts filtered by state, 20 per request, with
 * pull-to-refresh and load-more.
 * Use the {@link MyUploadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyUploadFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

	/**
	 * Bundle key under which newInstance stores the state and onCreate reads it.
	 */
	private static final String ARG_PARAM1 = "param1";
	@BindView(R.id.swipe_target)
	RecyclerView rv;
	@BindView(R.id.stl)
	SwipeToLoadLayout stl;
	@BindView(R.id.empty)
	LinearLayout empty;
	/**
	 * Sent to myUpload as the filter; stays 1 when no arguments were set.
	 */
	private int           state = 1;
	/**
	 * 1-based page of the latest request, stepped back when a load-more fails.
	 */
	private int           page  = 1;
	private UserInfo      userInfo;
	/**
	 * Shared with the adapter and changed in place; it must stay the same instance after
	 * onViewCreated.
	 */
	private List<Post>    posts;
	private MyUploadAdapter adapter;

	public MyUploadFragment() {
		// Required empty public constructor
	}

	public static MyUploadFragment newInstance(int state) {
		MyUploadFragment fragment = new MyUploadFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, state);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			state = getArguments().getInt(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_upload, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needed before getData, which reads its id.
		userInfo = UserStore.getStore(getContext()).getUserInfo();
		stl.setOnRefreshListener(this);
		stl.setOnLoadMoreListener(this);
		stl.setRefreshEnabled(true);
		stl.setLoadMoreEnabled(true);
		posts = new ArrayList<>();
		adapter = new MyUploadAdapter(getContext(), posts);
		rv.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
		// Keeps up to four off-screen item views attached for reuse before they go to the recycled
		// pool.
		rv.setItemViewCacheSize(4);
		rv.setAdapter(adapter);
		// Divider 1dp thick, converted to pixels, with a 15dp left margin and none on the right.
		rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).color(ContextCompat.getColor(getContext(),
																													R.color.dividerColor))
																					  .size(Utils.dp2px(getContext(),
																										1))
																					  .margin(Utils.dp2px(getContext(),
																										  15),
																							  0)
																					  .build());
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

	private void getData() {
		PostApi.create(getContext())
				.myUpload(userInfo.getId(), state, page, 20)
				.enqueue(new Callback<Result<PageResult<Post>>>() {
					@Override
					public void onResponse(@NonNull Call<Result<PageResult<Post>>> call,
										   @NonNull Response<Result<PageResult<Post>>> response) {
						if (response.isSuccessful() && response.body().success) {
							// Replacement depends on the page the server reports: page 1 clears
							// the old posts, and later pages append to them.
							if (response.body().data.page.getCurrentPage() == 1) {
								posts.clear();
							}
							posts.addAll(response.body().data.pp);
							adapter.notifyDataSetChanged();
						} else if (page > 1) {
							page--;
						}
						// The empty view shows only when no posts are held, so a failed refresh
						// keeps existing rows visible.
						if (posts.size() == 0) {
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
						}
						stl.setRefreshing(false);
						stl.setLoadingMore(false);
					}

					@Override
					public void onFailure(@NonNull Call<Result<PageResult<Post>>> call, @NonNull Throwable t) {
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

	@Override
	public void onLoadMore() {
		// Advanced before fetching; getData steps it back if the request fails.
		page++;
		getData();
	}

	@Override
	public void onRefresh() {
		// Existing posts stay until a page-1 response arrives and clears them.
		page = 1;
		getData();
	}
}
