/*
 * Wires SearchActivity's views and handlers. The constructor looks up each view by id inside a
 * root view and assigns it to the activity's fields, then attaches click listeners and the editor
 * action listener that call the activity's methods. unbind reverses this: it nulls the fields and
 * removes the listeners. The target field is the single source of truth: it is set once at
 * construction and cleared on the first unbind.
 */
package com.lanvotia.colavideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.view.SearchBox;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value marks the bindings as already cleared.
   */
  private SearchActivity target;

  /**
   * These views are kept so unbind can detach the listeners set on them.
   */
  private View tvCancelView;
  private View ivTrashView;
  private View etSearchView;

  /**
   * Uses the window's decor view as the root for all lookups, so the views must be in the
   * activity's current content.
   */
  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is missing or the view
    // is of the wrong type.
    target.searchBox = Utils.findRequiredViewAsType(source, R.id.search_box, "field 'searchBox'", SearchBox.class);
    target.flHot = Utils.findRequiredViewAsType(source, R.id.fl_hot, "field 'flHot'", FlexboxLayout.class);
    target.llHistoryList = Utils.findRequiredViewAsType(source, R.id.ll_history_list, "field 'llHistoryList'", FlexboxLayout.class);
    target.rlHistory = Utils.findRequiredViewAsType(source, R.id.rl_history, "field 'rlHistory'", RelativeLayout.class);
    target.llRecList = Utils.findRequiredViewAsType(source, R.id.ll_rec_list, "field 'llRecList'", LinearLayout.class);
    target.svSearch = Utils.findRequiredViewAsType(source, R.id.sv_search, "field 'svSearch'", ScrollView.class);
    target.tvVideoNum = Utils.findRequiredViewAsType(source, R.id.tv_video_num, "field 'tvVideoNum'", TextView.class);
    target.tvUserNum = Utils.findRequiredViewAsType(source, R.id.tv_user_num, "field 'tvUserNum'", TextView.class);
    target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
    target.stl = Utils.findRequiredViewAsType(source, R.id.stl, "field 'stl'", SwipeToLoadLayout.class);
    target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    tvCancelView = view;
    // A debouncing listener lets only the first of rapid repeated taps reach the activity, so a
    // double tap on cancel calls finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_trash, "method 'onClick'");
    ivTrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "method 'onEditorAction'");
    etSearchView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind call throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above trips for any later call.
    this.target = null;

    target.searchBox = null;
    target.flHot = null;
    target.llHistoryList = null;
    target.rlHistory = null;
    target.llRecList = null;
    target.svSearch = null;
    target.tvVideoNum = null;
    target.tvUserNum = null;
    target.swipeTarget = null;
    target.stl = null;
    target.llResult = null;
    target.empty = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // classes.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    ivTrashView.setOnClickListener(null);
    ivTrashView = null;
    ((TextView) etSearchView).setOnEditorActionListener(null);
    etSearchView = null;
  }
}
