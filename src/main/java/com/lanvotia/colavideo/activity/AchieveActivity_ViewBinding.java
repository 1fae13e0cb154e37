/*
 * Connects AchieveActivity's four count views and back button to the activity, and undoes that on
 * unbind. The one-argument constructor searches the window's decor view. unbind clears the target
 * first, so a second call throws IllegalStateException, then it nulls the fields and removes the
 * click listener.
 */
package com.lanvotia.colavideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvotia.colavideo.R;

public class AchieveActivity_ViewBinding implements Unbinder {
    private AchieveActivity target;

    /**
     * Holds the back button so unbind can detach its listener.
     */
    private View view2131230980;

    @UiThread
    public AchieveActivity_ViewBinding(AchieveActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AchieveActivity_ViewBinding(final AchieveActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails when the id is absent or is not a TextView, so a layout missing any of
        // these views stops binding here.
        target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tvLikeNum, "field 'tvLikeNum'", TextView.class);
        target.tvPlayNum = Utils.findRequiredViewAsType(source, R.id.tvPlayNum, "field 'tvPlayNum'", TextView.class);
        target.tvCollectNum = Utils.findRequiredViewAsType(source, R.id.tvCollectNum, "field 'tvCollectNum'", TextView.class);
        target.tvCommentNum = Utils.findRequiredViewAsType(source, R.id.tvCommentNum, "field 'tvCommentNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131230980 = view;
        // Collapses rapid repeat taps into one call to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AchieveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLikeNum = null;
        target.tvPlayNum = null;
        target.tvCollectNum = null;
        target.tvCommentNum = null;

        view2131230980.setOnClickListener(null);
        view2131230980 = null;
    }
}
