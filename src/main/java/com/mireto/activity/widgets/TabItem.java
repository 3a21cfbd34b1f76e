package com.mireto.activity.widgets;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mireto.activity.R;

/**
 * A tab of the home screen: icon glyph over a label, with the lead count (badge_tw) and the
 * not-synced mark (no_sync_tw), both hidden until the home screen shows them. The middle tab is
 * highlighted.
 */
public class TabItem extends FrameLayout {

    public TabItem(Context context, boolean isMidItem) {
        super(context);
        inflate(context, R.layout.tab_item, this);
        if (isMidItem) {
            setBackgroundResource(R.drawable.tab_mid_bg);
        }
    }

    public void setContent(String icon, String text) {
        ((TextView) findViewById(R.id.icon)).setText(icon);
        ((TextView) findViewById(R.id.text_tw)).setText(text);
    }
}
