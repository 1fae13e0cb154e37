/*
 * Fills the tab's pager with three MyUploadFragment pages, one per upload state. The back button
 * closes the screen.
 */
package com.lanvotia.colavideo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.fragment.MyUploadFragment;
import com.lanvotia.colavideo.view.Tab;

/**
 * My uploads by the state the server gives them: published (1), waiting (0), declined (2).
 */
public class MyUploadActivity extends BaseActivity {

    @BindView(R.id.tab)
    Tab       tab;
    @BindView(R.id.vp)
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_upload);
        ButterKnife.bind(this);
        // The argument is a server state, not a tab index. The first tab shows state 1, the second
        // state 0 and the third state 2.
        tab.showPages(getSupportFragmentManager(), vp, MyUploadFragment.newInstance(1),
                MyUploadFragment.newInstance(0), MyUploadFragment.newInstance(2));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
