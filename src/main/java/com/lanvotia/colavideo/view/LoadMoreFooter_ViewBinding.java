/*
 * Binds the footer's message and spinner fields to views found by id in the source view, and
 * clears them again on unbind.
 */
package com.lanvotia.colavideo.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvotia.colavideo.R;

public class LoadMoreFooter_ViewBinding implements Unbinder {
  private LoadMoreFooter target;

  @UiThread
  public LoadMoreFooter_ViewBinding(LoadMoreFooter target) {
    this(target, target);
  }

  @UiThread
  public LoadMoreFooter_ViewBinding(LoadMoreFooter target, View source) {
    this.target = target;

    // Throws if a view with that id is missing or has another type, so the layout must contain
    // both ids.
    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tv_msg'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadMoreFooter target = this.target;
    // A second unbind fails at once instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_msg = null;
    target.progressBar = null;
  }
}
