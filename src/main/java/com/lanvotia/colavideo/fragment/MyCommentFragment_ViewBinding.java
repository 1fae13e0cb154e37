/*
 * Connects a MyCommentFragment to its inflated layout. The constructor looks up the list, the
 * swipe container and the empty view by id, stores them in the fragment's fields, and routes
 * clicks on the empty view's back button to the fragment's onClick. unbind reverses this and can
 * run only once.
 */
package com.lanvotia.colavideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;

public class MyCommentFragment_ViewBinding implements Unbinder {
  private MyCommentFragment target;

  private View btnBackEmptyView;

  @UiThread
  public MyCommentFragment_ViewBinding(final MyCommentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // string names the field in that error.
    target.rv = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rv'", RecyclerView.class);
    target.stl = Utils.findRequiredViewAsType(source, R.id.stl, "field 'stl'", SwipeToLoadLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back_empty, "method 'onClick'");
    btnBackEmptyView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching the fragment's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCommentFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.stl = null;
    target.empty = null;

    // Removing the listener drops its reference to the fragment.
    btnBackEmptyView.setOnClickListener(null);
    btnBackEmptyView = null;
  }
}
