/*
 * Header for a swipe-to-refresh layout that shows an arrow, a message and a spinner according to
 * the pull state. The rotated flag records whether the arrow currently points up, so each crossing
 * of the threshold starts only one flip animation; onComplete resets the flag. Views and
 * animations are created in onFinishInflate, so the header must come from XML before callbacks
 * arrive.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;

public class RefreshHeader extends RelativeLayout implements SwipeTrigger, SwipeRefreshTrigger {
    @BindView(R.id.tv_msg)
    TextView tv_msg;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * True while the arrow is held flipped up by rotateUp.
     */
    private boolean rotated = false;

    private RotateAnimation rotateUp, rotateDown;
    private int mHeaderHeight;

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pull threshold of 72dp, in pixels, that switches between the pull and release states.
        mHeaderHeight = Utils.dp2px(context, 72);
    }

    public RefreshHeader(Context context) {
        this(context, null);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Both rotations pivot on the arrow's center and keep their end state, so the arrow stays
        // flipped until the opposite animation runs.
        rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setFillAfter(true);
        rotateUp.setDuration(150);
        rotateDown = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setFillAfter(true);
        rotateDown.setDuration(150);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            iv_arrow.setVisibility(VISIBLE);
            pb.setVisibility(GONE);
            // A pull exactly equal to the threshold matches neither branch and leaves the message
            // and arrow as they were.
            if (yScrolled > mHeaderHeight) {
                tv_msg.setText(R.string.release_to_refresh);
                // Only the first move past the threshold animates; later moves in the same state
                // just set the text again.
                if (!rotated) {
                    iv_arrow.clearAnimation();
                    iv_arrow.startAnimation(rotateUp);
                    rotated = true;
                }
            } else if (yScrolled < mHeaderHeight) {
                if (rotated) {
                    iv_arrow.clearAnimation();
                    iv_arrow.startAnimation(rotateDown);
                    rotated = false;
                }
                tv_msg.setText(R.string.swipe_to_refresh);
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        // Reset so the next pull starts from the down-pointing state.
        rotated = false;
        iv_arrow.setVisibility(GONE);
        pb.setVisibility(GONE);
        iv_arrow.clearAnimation();
        tv_msg.setText(R.string.refresh_complete);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRefresh() {
        // Clearing the animation drops the held rotation before the arrow is hidden.
        iv_arrow.clearAnimation();
        iv_arrow.setVisibility(GONE);
        pb.setVisibility(VISIBLE);
        tv_msg.setText(R.string.refreshing);
    }
}
