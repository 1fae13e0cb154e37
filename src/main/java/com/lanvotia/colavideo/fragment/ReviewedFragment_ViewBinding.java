/*
 * Connects ReviewedFragment's annotated fields and handlers to its layout. The constructor looks
 * up each required view by id, casts it to the field's type, and attaches listeners that forward
 * btn_decline and btn_back_empty clicks to onViewClicked and et_search editor actions to
 * onEditorAction. unbind reverses this by clearing the fragment's fields and removing the
 * listeners. It can succeed only once; a second call throws IllegalStateException. The three View
 * fields are kept only so unbind can detach their listeners.
 */
package com.lanvotia.colavideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.view.SearchBox;

public class ReviewedFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; its being null marks the binding as released.
     */
    private ReviewedFragment target;

    private View btnDeclineView;
    private View btnBackEmptyView;
    private View etSearchView;

    @UiThread
    public ReviewedFragment_ViewBinding(final ReviewedFragment target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the id is missing or the
        // view has another type.
        target.searchBox = Utils.findRequiredViewAsType(source, R.id.search_box, "field 'searchBox'", SearchBox.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rv'", RecyclerView.class);
        target.stl = Utils.findRequiredViewAsType(source, R.id.stl, "field 'stl'", SwipeToLoadLayout.class);
        View view;
        // btn_decline serves as both a field and a click source, so it is looked up once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.btn_decline, "field 'btnDecline' and method 'onViewClicked'");
        target.btnDecline = Utils.castView(view, R.id.btn_decline, "field 'btnDecline'", Button.class);
        btnDeclineView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap starts only
        // one delete.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.llBtns = Utils.findRequiredViewAsType(source, R.id.ll_btns, "field 'llBtns'", LinearLayout.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
        // btn_back_empty has a handler but no field, so only the view reference is kept for
        // unbind.
        view = Utils.findRequiredView(source, R.id.btn_back_empty, "method 'onViewClicked'");
        btnBackEmptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_search, "method 'onEditorAction'");
        etSearchView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The fragment's return value is passed back, so the fragment decides whether the
                // action is consumed.
                return target.onEditorAction(textView, actionId, event);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReviewedFragment target = this.target;
        // The guard makes a second unbind fail loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchBox = null;
        target.rv = null;
        target.stl = null;
        target.btnDecline = null;
        target.llBtns = null;
        target.empty = null;

        // Removing the listeners stops the views from keeping the anonymous listeners, and through
        // them the fragment, reachable.
        btnDeclineView.setOnClickListener(null);
        btnDeclineView = null;
        btnBackEmptyView.setOnClickListener(null);
        btnBackEmptyView = null;
        ((TextView) etSearchView).setOnEditorActionListener(null);
        etSearchView = null;
    }
}
