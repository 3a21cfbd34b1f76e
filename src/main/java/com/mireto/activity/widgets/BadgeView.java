package com.mireto.activity.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mireto.activity.R;

/**
 * Three boxes for the first three letters of a visitor's last name, typed next to the badge
 * number. Each letter moves on to the next box; the listener hears when all three are in.
 */
public class BadgeView extends LinearLayout {

    public interface InputCompleteListener {
        void onTextComplete();
    }

    EditText[] boxes;
    InputCompleteListener listener;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.badge_view, this);
        boxes = new EditText[]{findViewById(R.id.char1_ed), findViewById(R.id.char2_ed), findViewById(R.id.char3_ed)};
        for (int i = 0; i < boxes.length; i++) {
            final int next = i + 1;
            boxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && next < boxes.length) {
                        boxes[next].requestFocus();
                    }
                    if (getText().length() > 0 && listener != null) {
                        listener.onTextComplete();
                    }
                }
            });
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The three letters, or "" while any box is empty.
     */
    public String getText() {
        String text = "";
        for (EditText box : boxes) {
            text += box.getText().toString();
        }
        return text.length() == boxes.length ? text : "";
    }

    /**
     * Puts one letter of text in each box; missing letters leave their box empty.
     */
    public void setText(String text) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < text.length() ? text.substring(i, i + 1) : "");
        }
    }

    public void reset() {
        setText("");
        boxes[0].requestFocus();
    }

    public void enable(boolean enabled) {
        for (EditText box : boxes) {
            box.setEnabled(enabled);
        }
    }
}
