/*
 * Full-screen dialog offering three actions, record, gallery and link, whose rows slide up on show
 * and slide back down before the dialog closes. A tap on any of the three rows is reported to the
 * listener as type 0, 1 or 2, and the close icon runs the exit animation. dismiss plays the
 * animations first and calls the framework dismiss only when they finish, so the window stays
 * visible until the rows have left the screen.
 */
package com.lanvotia.colavideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;

public class AddDialog extends Dialog {
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.ll_record)
    LinearLayout llRecord;
    @BindView(R.id.ll_gallery)
    LinearLayout llGallery;
    @BindView(R.id.ll_link)
    LinearLayout llLink;

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * type is 0 for record, 1 for gallery and 2 for link.
     */
    public interface OnClickListener {
        void onClick(int type);
    }

    public AddDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add);

        // Binding must follow setContentView so the bound views exist.
        ButterKnife.bind(this);

        getWindow().setWindowAnimations(R.style.add_dialog_animation);
        // Rows start moved 800 px down from their resting position before the show animation runs.
        llRecord.setTranslationY(800);
        llGallery.setTranslationY(800);
        llLink.setTranslationY(800);
    }

    @OnClick({R.id.iv_close, R.id.ll_record, R.id.ll_gallery, R.id.ll_link})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_record:
                if (onClickListener != null) {
                    onClickListener.onClick(0);
                }
                break;
            case R.id.ll_gallery:
                if (onClickListener != null) {
                    onClickListener.onClick(1);
                }
                break;
            case R.id.ll_link:
                if (onClickListener != null) {
                    onClickListener.onClick(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the bound views exist before the
        // animators target them.
        super.show();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(llRecord, "translationY", 1920, 0);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llGallery, "translationY", 1920, 0);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(llLink, "translationY", 1920, 0);

        // Staggers the entry: record starts at once, gallery after 100 ms and link after 200 ms,
        // each moving from 1920 px down to 0.
        anim2.setStartDelay(100);
        anim3.setStartDelay(200);

        // Overshoot with tension 1.1 lets each row pass its resting position slightly and settle
        // back.
        anim1.setInterpolator(new OvershootInterpolator(1.1f));
        anim2.setInterpolator(new OvershootInterpolator(1.1f));
        anim3.setInterpolator(new OvershootInterpolator(1.1f));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2, anim3);
        set.start();

    }

    @Override
    public void dismiss() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(llRecord, "translationY", 0, 1920);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llGallery, "translationY", 0, 1920);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(llLink, "translationY", 0, 1920);

        // Exit runs in reverse order: link leaves first, gallery after 100 ms and record after 200
        // ms.
        anim2.setStartDelay(100);
        anim1.setStartDelay(200);

        anim1.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim3.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2, anim3);

        // An AnimatorSet ends when its last animator ends, so the real dismiss happens after the
        // record row has finished moving.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Calls Dialog's own dismiss directly; calling this.dismiss here would start the
                // exit animation again.
                AddDialog.super.dismiss();
            }
        });

        set.start();

    }
}
