/*
 * Builds the category tab. Once the view is bound, it requests every category and inflates one row
 * per category into a LinearLayout. Each row shows a title and a cover and opens PostListActivity
 * in category mode, with the category id and title as extras. The rows are rebuilt only on a
 * successful reply; a failed request leaves the layout as it was inflated.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.activity.PostListActivity;
import com.lanvotia.colavideo.api.CategoryApi;
import com.lanvotia.colavideo.model.Category;
import com.lanvotia.colavideo.model.Result;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Category tab: the server's categories, each opening its post list.
 */
public class CategoryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.ll_category)
    LinearLayout llCategory;

    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Lets the root view take the system window insets as padding.
        view.setFitsSystemWindows(true);
        // Binding has to happen here so that llCategory is set before onViewCreated uses it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so coming back to the tab with a new view sends the
        // request again.
        CategoryApi.create(getContext()).allCategory().enqueue(new Callback<Result<List<Category>>>() {
            @Override
            public void onResponse(@NonNull Call<Result<List<Category>>> call,
                                   @NonNull Response<Result<List<Category>>> response) {
                // Both HTTP success and the Result flag must hold before the layout is touched.
                if (response.isSuccessful() && response.body().success) {
                    // Cleared first so that a repeated load does not add a second set of rows.
                    llCategory.removeAllViews();
                    for (final Category category : response.body().data) {
                        // Inflated with llCategory as parent but not attached, so the row gets
                        // that parent's layout params; addView below attaches it.
                        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_category, llCategory, false);
                        ((TextView) item.findViewById(R.id.tv_title)).setText(category.getTitle());
                        Picasso.with(getContext()).load(category.getImg())
                                .into((ImageView) item.findViewById(R.id.iv_cover));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), PostListActivity.class);
                                intent.putExtra("type", PostListActivity.TYPE_CATEGORY);
                                // Sent as an int extra under "categoryId", matching the
                                // TYPE_CATEGORY mode of the list screen.
                                intent.putExtra("categoryId", (int) category.getId());
                                intent.putExtra("title", category.getTitle());
                                startActivity(intent);
                            }
                        });
                        llCategory.addView(item);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Result<List<Category>>> call, @NonNull Throwable t) {

            }
        });
    }
}
