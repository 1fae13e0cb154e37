/*
 * Links MyUploadFragment's view fields and click handler to views in its layout, and releases them
 * on unbind. The constructor fetches each view by id and fails if one is absent or has the wrong
 * type. It forwards clicks on the back button through a debouncing listener to target.onClick.
 * unbind is allowed once; it nulls the fields and detaches the listener.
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

public class MyUploadFragment_ViewBinding implements Unbinder {
	private MyUploadFragment target;

	/**
	 * Kept so unbind can clear the listener set on this button.
	 */
	private View view2131230873;

	@UiThread
	public MyUploadFragment_ViewBinding(final MyUploadFragment target, View source) {
		this.target = target;

		View view;
		target.rv = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rv'", RecyclerView.class);
		target.stl = Utils.findRequiredViewAsType(source, R.id.stl, "field 'stl'", SwipeToLoadLayout.class);
		target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_back_empty, "method 'onClick'");
		view2131230873 = view;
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
		MyUploadFragment target = this.target;
		// A repeated unbind sees target already null and throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.rv = null;
		target.stl = null;
		target.empty = null;

		view2131230873.setOnClickListener(null);
		view2131230873 = null;
	}
}
