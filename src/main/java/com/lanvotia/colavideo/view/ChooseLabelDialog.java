/*
 * Dialog that fetches all labels and lets the user toggle up to four of them as chips, then hands
 * the chosen list to a listener on confirm. onCreate sets the layout, binds views and calls init,
 * which resets the selection and starts the request. Each returned label becomes a chip tagged
 * with its LabelInfo and wired to this dialog's onClick. Confirm passes the selection and closes;
 * cancel just closes.
 */
package com.lanvotia.colavideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.Result;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseLabelDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.fl_labels)
    FlexboxLayout flLabels;
    /**
     * Selected labels in tap order; it is made empty again on each onCreate and is passed to the
     * listener as this same list object.
     */
    private List<LabelInfo> selectedLabels;
    private OnChooseLabelListener onChooseLabelListener;

    public void setOnChooseLabelListener(OnChooseLabelListener onChooseLabelListener) {
        this.onChooseLabelListener = onChooseLabelListener;
    }

    public ChooseLabelDialog(@NonNull Context context) {
        super(context);
    }

    public ChooseLabelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChooseLabelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_label);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        selectedLabels = new ArrayList<>();
        PostApi.create(getContext()).allLabels().enqueue(new Callback<Result<List<LabelInfo>>>() {
            @Override
            public void onResponse(Call<Result<List<LabelInfo>>> call, Response<Result<List<LabelInfo>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    for (LabelInfo labelInfo : response.body().data) {
                        TextView textView = (TextView) LayoutInflater.from(getContext())
                                .inflate(R.layout.choose_label, flLabels, false);
                        // The tag carries the LabelInfo so onClick can add or remove it without a
                        // lookup.
                        textView.setTag(labelInfo);
                        textView.setText(labelInfo.getLabelName());
                        // Every chip shares one click handler, the dialog's own onClick.
                        textView.setOnClickListener(ChooseLabelDialog.this);
                        flLabels.addView(textView);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<List<LabelInfo>>> call, Throwable t) {

            }
        });
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (onChooseLabelListener != null) {
                    // Called even when nothing is selected, in which case the list is empty.
                    onChooseLabelListener.onChooseLabel(selectedLabels);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Activated state doubles as the selection flag: tapping an activated chip deselects it
        // and removes its label from the list.
        if (v.isActivated()) {
            selectedLabels.remove(v.getTag());
            v.setActivated(false);
        } else {
            // At most four labels can be selected; tapping a fifth unselected chip changes nothing
            // and gives no feedback.
            if (selectedLabels.size() < 4) {
                selectedLabels.add((LabelInfo) v.getTag());
                v.setActivated(true);
            }
        }
    }

    public interface OnChooseLabelListener {
        void onChooseLabel(List<LabelInfo> labelInfos);
    }
}
