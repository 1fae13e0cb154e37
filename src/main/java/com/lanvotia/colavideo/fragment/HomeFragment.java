/*
 * Builds the home tab. Once the view is bound, it hands the Tab widget three HomeFragmentPage
 * instances, one per feed path, to show in the ViewPager through the child fragment manager. A
 * page change releases every video player. The search icon opens SearchActivity.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.activity.SearchActivity;
import com.lanvotia.colavideo.view.Tab;

/**
 * Home tab: one HomeFragmentPage per feed url (newest, hottest, recommended), switched by the
 * tab row and by swiping, and an entry to search.
 */
public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * In the order of the tab texts in fragment_home.
     */
    private static final String[] URLS = {"postInfo/allPostInfoByPage",
            "postInfo/hotPostInfoByPage", "postInfo/recommendPostInfoByPage"};

    @BindView(R.id.tab)
    Tab tab;
    @BindView(R.id.vp)
    ViewPager vp;

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.setFitsSystemWindows(true);
        // Binding here makes tab and vp ready before onViewCreated calls showPages.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pages are passed in URLS order, so pager position i shows the feed for URLS[i] under the
        // i-th tab text; the child fragment manager ties the pages to this fragment's lifecycle.
        tab.showPages(getChildFragmentManager(), vp, HomeFragmentPage.newInstance(URLS[0]),
                HomeFragmentPage.newInstance(URLS[1]), HomeFragmentPage.newInstance(URLS[2]));
        // Registered after showPages, so it reacts only to later page changes, whether from a
        // swipe or from a tab tap.
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A video left playing on the previous page stops.
                JZVideoPlayer.releaseAllVideos();
            }
        });
    }

    /**
     * ButterKnife wires this to the search icon during the bind call in onCreateView.
     */
    @OnClick(R.id.iv_search)
    void onSearch() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }
}
