/*
 * Footer for a swipe-to-load layout that turns drag, load and complete callbacks into a message
 * and a spinner state. Its views are bound in onFinishInflate, so it must be inflated from XML
 * before any callback arrives.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;

public class LoadMoreFooter extends RelativeLayout implements SwipeTrigger, SwipeLoadMoreTrigger {
    @BindView(R.id.tv_msg)
    TextView tv_msg;
    @BindView(R.id.pb)
    ProgressBar progressBar;
    private int mFooterHeight;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pull distance of 36dp, in pixels, past which a release starts loading.
        mFooterHeight = Utils.dp2px(context, 36);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int yScroll, boolean isComplete, boolean automatic) {
        // While the drag is still live the spinner stays hidden and only the message follows the
        // pull.
        if (!isComplete) {
            progressBar.setVisibility(GONE);

            // Pulling up reports a negative scroll, so it is negated first: at 3x density the
            // threshold is 108px, and yScroll -120 shows the release message.
            if (-yScroll >= mFooterHeight) {
                tv_msg.setText(R.string.release_to_load_more);
            } else {
                tv_msg.setText(R.string.swipe_to_load_more);
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(GONE);
        tv_msg.setText(R.string.complete_load_more);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onLoadMore() {
        progressBar.setVisibility(VISIBLE);
        tv_msg.setText(R.string.loading_more);
    }
}
