/*
 * Builds six single-digit EditText boxes in a row and wires each box's watcher and key listener to
 * its captured index. A digit moves focus forward, and whenever all boxes together hold six
 * characters the listener gets that code. Delete on an empty box clears and focuses the box before
 * it. getText and the key handler cast children to EditText, so only these boxes may be added.
 */
package com.lanvotia.colavideo.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-digit boxes. Typing moves to the next box, delete on an empty box goes back, and
 * the listener gets the whole code once every box is filled.
 */
public class VerificationCodeInput extends LinearLayout {
    private static final int BOX_COUNT = 6;
    private Listener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOX_COUNT; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter(1) caps each box at one character, so a full box refuses further
            // typing.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a box lands here empty and is ignored, so it neither moves focus
                    // nor fires the listener. This includes the setText("") from the delete
                    // handler.
                    if (s.length() == 0) return;
                    if (index < BOX_COUNT - 1) {
                        getChildAt(index + 1).requestFocus();
                    }
                    String code = getText();
                    // Fires from whichever box completes the set, not only the last; for example,
                    // filling box 3 last with 12_456 already present gives 123456.
                    if (code.length() == BOX_COUNT && listener != null) {
                        listener.onComplete(code);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key down acts, so one press does not step back a second time on its up
                    // event.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && index > 0 && ((EditText) v).length() == 0) {
                        EditText previous = (EditText) getChildAt(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            sb.append(((EditText) getChildAt(i)).getText());
        }
        return sb.toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling a LinearLayout does not disable its children, so each box is switched
        // explicitly.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public interface Listener {
        void onComplete(String content);
    }
}
