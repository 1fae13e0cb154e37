/*
 * Bottom-sheet dialog that fetches all categories from the server and shows each as a tappable
 * chip in a flex layout. The constructor sets the layout, binds views and places the window, and
 * onCreate starts the request, whose callback fills the layout. Tapping a chip reports its id and
 * title to the listener, makes it the only activated chip and closes the dialog. A failed request
 * leaves the layout unchanged.
 */
package com.lanvotia.colavideo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.CategoryApi;
import com.lanvotia.colavideo.model.Category;
import com.lanvotia.colavideo.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseCategoryDialog extends Dialog {


    @BindView(R.id.fl_category)
    FlexboxLayout flCategory;
    private OnCategorySelectedListener onCategorySelectedListener;

    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener) {
        this.onCategorySelectedListener = onCategorySelectedListener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int categoryId, String name);
    }


    /**
     * The chip currently shown as chosen; its activated state is cleared when another chip is
     * tapped.
     */
    private TextView selected;

    public ChooseCategoryDialog(@NonNull Context context) {
        super(context, R.style.share_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.choose_category_dialog, null);
        setContentView(view);
        // Binds against the inflated view in the constructor, so flCategory is ready before
        // onCreate starts the request.
        ButterKnife.bind(this, view);

        Window window = getWindow();
        // Anchors the window to the bottom edge and stretches it to full width.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.bottom_menu_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the category request is made then.
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.iv_close)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void getData() {
        CategoryApi.create(getContext()).allCategory().enqueue(new Callback<Result<List<Category>>>() {
            @Override
            public void onResponse(Call<Result<List<Category>>> call, Response<Result<List<Category>>> response) {
                // Only a successful HTTP response whose body reports success rebuilds the chips.
                if (response.isSuccessful() && response.body().success) {
                    // Clears earlier chips so a repeated load does not add duplicates.
                    flCategory.removeAllViews();
                    for (Category category : response.body().data) {
                        TextView textView = (TextView) LayoutInflater.from(getContext())
                                .inflate(R.layout.category, flCategory, false);
                        textView.setText(category.getTitle());
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onCategorySelectedListener != null) {
                                    // Uses the category captured for this chip, so each chip
                                    // reports its own id and title.
                                    onCategorySelectedListener.onCategorySelected(category.getId(), category.getTitle());
                                }
                                if (selected != null) {
                                    selected.setActivated(false);
                                }
                                textView.setActivated(true);
                                selected = textView;
                                dismiss();
                            }
                        });
                        flCategory.addView(textView);
                    }
                    // Adds four invisible chips after the real ones; being INVISIBLE rather than
                    // GONE, they still take up space in the flex rows.
                    for (int i = 0; i < 4; i++) {
                        TextView textView = (TextView) LayoutInflater.from(getContext())
                                .inflate(R.layout.category, flCategory, false);
                        textView.setVisibility(View.INVISIBLE);
                        flCategory.addView(textView);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<List<Category>>> call, Throwable t) {

            }
        });
    }
}
