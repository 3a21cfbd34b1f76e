/*
 * Draws a pie of leads that have a qualifier set against those that don't, with a two-row legend
 * on the right. init counts the scanned leads from LeadDB and asks for a redraw. onDraw fills the
 * whole circle in the not-qualified colour and lays the qualified slice over it. colors holds the
 * qualified, not-qualified and text colours, in that order, so a legend row's index picks its
 * swatch.
 */
package com.mireto.activity.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;

/**
 * A pie of the user's scanned leads: those with qualifier answers against those without, with a
 * legend beside it.
 */
public class QualifierChart extends View {

    int qualified, notQualified;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int[] colors;

    public QualifierChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimension(R.dimen.chart_text));
        colors = new int[]{ContextCompat.getColor(context, R.color.icon_qualified),
                ContextCompat.getColor(context, R.color.icon_not_qualified), ContextCompat.getColor(context, R.color.chart_text)};
    }

    public void init() {
        qualified = 0;
        notQualified = 0;
        for (Lead lead : LeadDB_.getInstance_(getContext()).findScanned("")) {
            if (lead.isQualifierSet()) {
                qualified++;
            } else {
                notQualified++;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pie is a square no wider than half the view, which leaves the right half for the
        // legend.
        float size = Math.min(getWidth() / 2, getHeight()), text = paint.getTextSize();
        RectF pie = new RectF(0, 0, size, size);
        // Gives the qualified share of 360 degrees; for example, 3 of 12 leads gives 90. Math.max
        // keeps the divisor at least 1, so with no leads the sweep is 0 and the circle stays all
        // not-qualified.
        float sweep = 360f * qualified / Math.max(1, qualified + notQualified);
        paint.setColor(colors[1]);
        canvas.drawOval(pie, paint);
        paint.setColor(colors[0]);
        // Starting at -90 puts the slice's edge at twelve o'clock, and it sweeps clockwise from
        // there.
        canvas.drawArc(pie, -90, sweep, true, paint);
        String[] legend = {"Qualified: " + qualified, "Not qualified: " + notQualified};
        for (int i = 0; i < 2; i++) {
            // Rows are two text sizes apart: row 0 starts at size/2 - 2*text and row 1 at size/2.
            float top = size / 2 + (i - 1) * text * 2;
            paint.setColor(colors[i]);
            canvas.drawRect(size + text, top, size + text * 2, top + text, paint);
            paint.setColor(colors[2]);
            canvas.drawText(legend[i], size + text * 3, top + text, paint);
        }
    }
}
