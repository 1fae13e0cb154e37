/*
 * Connects a HomeFragmentPage's stl and rv fields to views found by id in the given root,
 * requiring each to exist with the expected type, and unbind clears both fields and the stored
 * target, so a second unbind throws.
 */
package com.lanvotia.colavideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;

public class HomeFragmentPage_ViewBinding implements Unbinder {
    private HomeFragmentPage target;

    @UiThread
    public HomeFragmentPage_ViewBinding(HomeFragmentPage target, View source) {
        this.target = target;

        target.stl = Utils.findRequiredViewAsType(source, R.id.stl, "field 'stl'", SwipeToLoadLayout.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragmentPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any repeat call fail at the check above.
        this.target = null;

        target.stl = null;
        target.rv = null;
    }
}
