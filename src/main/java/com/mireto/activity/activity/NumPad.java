package com.mireto.activity.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;

/**
 * Keypad for typing a badge number. Done hands the number back to the caller under the "BADGE"
 * extra with RESULT_OK; cancel returns RESULT_CANCELED with no data.
 */
public class NumPad extends Base {

    TextView badge_tw;

    LinearLayout root;

    void init() {
        badge_tw.setText("");
    }

    void one_btn() {
        type("1");
    }

    void two_btn() {
        type("2");
    }

    void three_btn() {
        type("3");
    }

    void four_btn() {
        type("4");
    }

    void five_btn() {
        type("5");
    }

    void six_btn() {
        type("6");
    }

    void seven_btn() {
        type("7");
    }

    void eight_btn() {
        type("8");
    }

    void nine_btn() {
        type("9");
    }

    void zero_btn() {
        type("0");
    }

    /**
     * Removes the last digit typed, if any.
     */
    void clear_one() {
        CharSequence badge = badge_tw.getText();
        if (badge.length() > 0) {
            badge_tw.setText(badge.subSequence(0, badge.length() - 1));
        }
    }

    void clear_all() {
        badge_tw.setText("");
    }

    /**
     * An empty badge stays on the keypad with a message; the caller reads "BADGE" only on
     * RESULT_OK.
     */
    void done_btn() {
        String badge = badge_tw.getText().toString().trim();
        if (badge.length() <= 0) {
            messageUtil.snackBar(root, getString(R.string.missing_badge));
            return;
        }
        Intent data = new Intent();
        data.putExtra("BADGE", badge);
        setResult(RESULT_OK, data);
        finish();
    }

    void cancel_btn() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void type(String digit) {
        badge_tw.append(digit);
    }

}
