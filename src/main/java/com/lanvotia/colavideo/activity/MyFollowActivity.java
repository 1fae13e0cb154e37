package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.fragment.MyFollowFragment;
import com.lanvotia.colavideo.view.Tab;

/**
 * Whom I follow and my fans, as two pages under a tab.
 */
public class MyFollowActivity extends BaseActivity {

    @BindView(R.id.tab)
    Tab       tab;
    @BindView(R.id.vp)
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        ButterKnife.bind(this);
        tab.showPages(getSupportFragmentManager(), vp, MyFollowFragment.newInstance(0), MyFollowFragment.newInstance(1));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }

    /**
     * FollowAdapter opens ProfileActivity from this activity, so its result arrives here and is
     * handed on to both pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
