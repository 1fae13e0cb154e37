/*
 * Search field widget that inflates its own layout, with an optional cancel label and a clear icon
 * shown only while the field has text. Butter Knife binds the child views and the text and click
 * handlers. Tapping the icon empties the field, which in turn hides the icon, and then notifies
 * the close listener.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lanvotia.colavideo.R;

public class SearchBox extends FrameLayout {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private boolean showCancel;

    /**
     * Optional; when it is null, clicks on the clear icon still empty the field.
     */
    private OnCloseListener onCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBox, defStyleAttr, 0);
        // The cancel label shows unless it is set to false.
        showCancel = a.getBoolean(R.styleable.SearchBox_showCancel, true);
        a.recycle();
        // Runs after showCancel has been read, because init uses it to set the label's visibility.
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching and then added, so the layout root becomes this frame's child
        // before binding.
        View view = inflater.inflate(R.layout.search_box_layout, this, false);
        addView(view);
        // Binding against the inflated view finds the ids inside it; the fields stay null until
        // this call returns.
        ButterKnife.bind(this, view);
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }
    }

    public Editable getText() {
        return etSearch.getText();
    }

    public void setText(CharSequence charSequence) {
        etSearch.setText(charSequence);
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextChanged(Editable editable) {
        // Runs after every edit, including setText calls, so the icon also tracks programmatic
        // changes.
        if (editable.length() > 0) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.iv_close)
    void onClick() {
        // Emptying the field fires onTextChanged first, which hides the icon before the listener
        // runs.
        etSearch.setText("");
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
