/*
 * Fills the tab's pager with two MyCommentFragment pages, index 0 first and index 1 second. The
 * tab positions follow this argument order. The back button closes the screen.
 */
package com.lanvotia.colavideo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.fragment.MyCommentFragment;
import com.lanvotia.colavideo.view.Tab;

/**
 * My comments and the replies to me, as two pages under a tab.
 */
public class MyCommentActivity extends BaseActivity {

    @BindView(R.id.tab)
    Tab       tab;
    @BindView(R.id.vp)
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        ButterKnife.bind(this);
        // The fragments are handed to Tab together with the support fragment manager, which hosts
        // them in the pager.
        tab.showPages(getSupportFragmentManager(), vp, MyCommentFragment.newInstance(0), MyCommentFragment.newInstance(1));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
