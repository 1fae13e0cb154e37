package com.lanvotia.colavideo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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
        final Fragment[] fragments = {MyCommentFragment.newInstance(0), MyCommentFragment.newInstance(1)};
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tab.setTab(position);
            }
        });
        tab.setOnTabChangeListener(new Tab.OnTabChangeListener() {
            @Override
            public void onTabChange(int position) {
                vp.setCurrentItem(position, true);
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
