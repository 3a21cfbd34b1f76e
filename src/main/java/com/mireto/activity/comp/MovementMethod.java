package com.mireto.activity.comp;

import android.text.method.LinkMovementMethod;

/**
 * Passes taps on a TextView's text to its ClickableSpans, one shared instance.
 */
public class MovementMethod extends LinkMovementMethod {

    private static MovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new MovementMethod();
        }
        return instance;
    }
}
