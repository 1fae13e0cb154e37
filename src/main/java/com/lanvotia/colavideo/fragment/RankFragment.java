/*
 * Builds the rank tab by giving the Tab widget three RankFragmentPage instances, one per rank
 * type, shown in the ViewPager through the child fragment manager once the view is bound.
 */
package com.lanvotia.colavideo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.view.Tab;

/**
 * Rank tab: one RankFragmentPage per rank type under the tab row.
 */
public class RankFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * In the order of the tab texts in fragment_rank.
     */
    private static final String[] RANK_TYPES = {"play", "praise", "share"};

    @BindView(R.id.tab)
    Tab tab;
    @BindView(R.id.vp)
    ViewPager vp;

    public static RankFragment newInstance(String param1, String param2) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        view.setFitsSystemWindows(true);
        // Binding here makes tab and vp ready before onViewCreated calls showPages.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Types are passed in RANK_TYPES order, so pager position i is the page for RANK_TYPES[i],
        // matching the i-th tab text.
        tab.showPages(getChildFragmentManager(), vp, RankFragmentPage.newInstance(RANK_TYPES[0]),
                RankFragmentPage.newInstance(RANK_TYPES[1]), RankFragmentPage.newInstance(RANK_TYPES[2]));
    }
}
