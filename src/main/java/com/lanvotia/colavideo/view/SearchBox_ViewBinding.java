/*
 * Wires the search box to its layout by finding the field, the clear icon and the cancel label by
 * id. After-text-changed events go to onTextChanged and clicks on the icon go to onClick. The view
 * and listener objects are kept so unbind can detach exactly what was attached and null the
 * fields.
 */
package com.lanvotia.colavideo.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvotia.colavideo.R;

public class SearchBox_ViewBinding implements Unbinder {
  private SearchBox target;

  private View etSearchView;
  private TextWatcher etSearchTextWatcher;
  private View ivCloseView;

  @UiThread
  public SearchBox_ViewBinding(SearchBox target) {
    this(target, target);
  }

  @UiThread
  public SearchBox_ViewBinding(final SearchBox target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error for a missing view says
    // what needed it.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onTextChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchView = view;
    // Only afterTextChanged forwards; the other two callbacks stay empty because the handler takes
    // the finished text.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchBox target = this.target;
    // Unbinding twice throws rather than touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.ivClose = null;
    target.tvCancel = null;

    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    // The watcher was detached from the field just above; the view can outlive this binding, and a
    // watcher left attached would keep calling into the target.
    etSearchTextWatcher = null;
    etSearchView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
