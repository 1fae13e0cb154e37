/*
 * Shows a paged list of users linked to the signed-in user, either the users they follow or their
 * fans, and keeps it in step with pull-to-refresh and load-more gestures. newInstance stores the
 * type in the fragment arguments and onCreate reads it back. onViewCreated builds the adapter and
 * swipe listeners, then fetches the first page. onRefresh and onLoadMore move the shared page
 * counter before getData sends a 20-item request. Its callbacks either add the rows or roll the
 * counter back, then toggle the empty view and stop both spinners. onActivityResult updates the
 * follow id of one listed user after another screen reports a change.
 */
package com.lanvotia.colavideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lanvotia.colavideo.adapter.FollowAdapter;
import com.lanvotia.colavideo.api.UserApi;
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

public class MyFollowFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

	/**
	 * Bundle key under which newInstance stores the list type and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "param1";
	@BindView(R.id.swipe_target)
	RecyclerView rv;
	@BindView(R.id.stl)
	SwipeToLoadLayout stl;
	@BindView(R.id.empty)
	LinearLayout    empty;
	private FollowAdapter adapter;
	/**
	 * Backing list shared with the adapter; the callbacks change it in place and then notify, so
	 * it must stay the same instance after onViewCreated.
	 */
	private List<UserInfo> list;
	/**
	 * 1-based page of the latest request; it is moved before each fetch and stepped back when a
	 * load-more fails, so it tracks the last page actually loaded.
	 */
	private int page = 1;
	/**
	 * Stays 0 when no arguments were set, which selects the followed-users list.
	 */
	private int       type;
	/**
	 * Read in onViewCreated; its id scopes every request in getData.
	 */
	private UserInfo  userInfo;

	public MyFollowFragment() {
		// Required empty public constructor
	}

	public static MyFollowFragment newInstance(int type) {
		MyFollowFragment fragment = new MyFollowFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, type);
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
		View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_follow, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be cached before getData runs, since both requests read its id.
		userInfo = UserStore.getStore(getContext()).getUserInfo();
		stl.setOnRefreshListener(this);
		stl.setOnLoadMoreListener(this);
		stl.setRefreshEnabled(true);
		stl.setLoadMoreEnabled(true);
		list = new ArrayList<>();
		// Adapter mode follows the type: 0 gives mode 1 and anything else gives mode 2, so
		// newInstance(1) yields a mode-2 adapter.
		if (type == 0)
			adapter = new FollowAdapter(getContext(), list, 1);
		else adapter = new FollowAdapter(getContext(), list, 2);
		rv.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
		rv.setAdapter(adapter);
		// Divider one pixel thick (size is not converted from dp) with a 15dp left margin and no
		// right margin.
		rv.addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(getContext()).color(ContextCompat.getColor(getContext(),
																									   R.color.dividerColorDark))
																		 .size(1)
																		 .margin(Utils.dp2px(getContext(), 15), 0)
																		 .build());
		// First load uses the initial page value of 1.
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advanced before fetching; a failed response steps it back, e.g. page 3 failing returns
		// it to 2 so the next swipe asks for 3 again.
		page++;
		getData();
	}

	@Override
	public void onRefresh() {
		// The list is cleared only when the server answers with page 1, so a failed refresh leaves
		// the old rows on screen.
		page = 1;
		getData();
	}

	// type 0 loads the users followed, any other type loads the fans
	private void getData() {
		if (type == 0) {
			UserApi.create(getContext())
					.myFollow(userInfo.getId(), page, 20)
					.enqueue(new Callback<Result<PageResult<UserInfo>>>() {
						@Override
						public void onResponse(Call<Result<PageResult<UserInfo>>> call,
											   Response<Result<PageResult<UserInfo>>> response) {
							if (response.isSuccessful() && response.body().success) {
								// Clearing depends on the page the server reports, not the local
								// counter: a page-1 response replaces all rows, and later pages
								// append.
								if (response.body().data.page.getCurrentPage() == 1) list.clear();
								list.addAll(response.body().data.pp);
								adapter.notifyDataSetChanged();
							} else if (page > 1) {
								page--;
							}
							// Empty view follows the list after the update, so it appears only
							// when no rows are held at all.
							if (list.size() == 0) {
								empty.setVisibility(View.VISIBLE);
							} else {
								empty.setVisibility(View.GONE);
							}
							// Both spinners are stopped whichever gesture started the call.
							stl.setRefreshing(false);
							stl.setLoadingMore(false);
						}

						@Override
						public void onFailure(Call<Result<PageResult<UserInfo>>> call, Throwable t) {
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
					});
		} else {
			// Same handling as the followed branch, but the request is myFans.
			UserApi.create(getContext())
					.myFans(userInfo.getId(), page, 20)
					.enqueue(new Callback<Result<PageResult<UserInfo>>>() {
						@Override
						public void onResponse(Call<Result<PageResult<UserInfo>>> call,
											   Response<Result<PageResult<UserInfo>>> response) {
							if (response.isSuccessful() && response.body().success) {
								if (response.body().data.page.getCurrentPage() == 1) list.clear();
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
							stl.setRefreshing(false);
							stl.setLoadingMore(false);
						}

						@Override
						public void onFailure(Call<Result<PageResult<UserInfo>>> call, Throwable t) {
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
					});
		}
	}


	/**
	 * Only the back button on the empty view is routed here; it opens MainActivity.
	 */
	@OnClick(R.id.btn_back_empty)
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back_empty:
				startActivity(new Intent(getContext(), MainActivity.class));
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 is applied.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// A default of -1 marks a missing id, which the id >= 0 check skips.
			int id = data.getIntExtra("id", -1);
			if (id >= 0) {
				boolean follow = data.getBooleanExtra("follow", false);
				// Linear scan that stops at the first user with a matching id and redraws only
				// that row.
				for (int i = 0; i < list.size(); i++) {
					if (id == list.get(i).getId()) {
						if (follow) {
							// When following, stores the returned follow id (0 if absent); when
							// not following, clears it to null.
							list.get(i).setFollowId(data.getIntExtra("followId", 0));
						} else {
							list.get(i).setFollowId(null);
						}
						adapter.notifyItemChanged(i);
						break;
					}
				}
			}
		}
	}
}
