package com.mireto.activity.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An icon shown as text: its text is the icon's glyph.
 */
public class CIconView extends AppCompatTextView {

    public CIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
