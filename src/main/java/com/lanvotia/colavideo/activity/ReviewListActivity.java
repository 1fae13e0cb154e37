/*
 * Hosts two moderation lists in a ViewPager: ReviewFragment first and ReviewedFragment second. The
 * page listener and the Tab listener keep the pager and the tab strip in step, in both directions.
 * The header's batch and cancel buttons switch both pages into or out of edit mode, along with
 * their action buttons. Select-all is forwarded to both pages.
 */
package com.lanvotia.colavideo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.fragment.ReviewFragment;
import com.lanvotia.colavideo.fragment.ReviewedFragment;
import com.lanvotia.colavideo.view.Tab;

public class ReviewListActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView      ivBack;
    @BindView(R.id.tab)
    Tab            tab;
    @BindView(R.id.vp)
    ViewPager      vp;
    @BindView(R.id.tv_batch)
    TextView       tvBatch;
    @BindView(R.id.tv_cancel)
    TextView       tvCancel;
    @BindView(R.id.tv_all)
    TextView       tvAll;
    /**
     * Order is fixed, with index 0 a ReviewFragment and index 1 a ReviewedFragment; the casts in
     * onViewClicked depend on it.
     */
    private       Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        fragments = new Fragment[]{new ReviewFragment(), new ReviewedFragment()};
        // A recreated activity shows the pages restored under the pager's tags, not the ones
        // getItem would hand out, so those take their place here.
        for (int i = 0; i < fragments.length; i++) {
            // This is the tag FragmentPagerAdapter gives a page, built from the pager's view id
            // and its default item id, which equals the position.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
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
        // Swiping updates the tab indicator here, and the tab listener below moves the pager when
        // a tab is tapped.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab.setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tab.setOnTabChangeListener(new Tab.OnTabChangeListener() {
            @Override
            public void onTabChange(int position) {
                vp.setCurrentItem(position, true);
            }
        });

    }

    @OnClick({R.id.iv_back, R.id.tv_all, R.id.tv_batch, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Select-all goes to both pages, not only the visible one.
            case R.id.tv_all:
                ((ReviewFragment) fragments[0]).checkAll();
                ((ReviewedFragment) fragments[1]).checkAll();
                break;
            // Batch mode hides back and batch and shows select-all and cancel. Both pages show
            // their action buttons and enter edit mode.
            case R.id.tv_batch:
                ivBack.setVisibility(View.GONE);
                tvAll.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                tvBatch.setVisibility(View.GONE);
                ((ReviewFragment) fragments[0]).setBtnsVisible(View.VISIBLE);
                ((ReviewedFragment) fragments[1]).setBtnsVisible(View.VISIBLE);
                ((ReviewFragment) fragments[0]).setEditMod(true);
                ((ReviewedFragment) fragments[1]).setEditMod(true);
                break;
            // Cancel reverses every change made by batch mode, on the header and on both pages.
            case R.id.tv_cancel:
                ivBack.setVisibility(View.VISIBLE);
                tvAll.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                tvBatch.setVisibility(View.VISIBLE);
                ((ReviewFragment) fragments[0]).setBtnsVisible(View.GONE);
                ((ReviewedFragment) fragments[1]).setBtnsVisible(View.GONE);
                ((ReviewFragment) fragments[0]).setEditMod(false);
                ((ReviewedFragment) fragments[1]).setEditMod(false);
                break;
        }
    }
}
