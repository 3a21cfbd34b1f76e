/*
 * Draws one horizontal bar per star rating. init reads the five counts from LeadDB, ordered one to
 * five, and asks for a redraw. onDraw splits the height into five rows and draws the star label,
 * the bar and then the count just past the bar's end.
 */
package com.mireto.activity.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LeadDB_;

/**
 * One bar per star rating, 1 at the top to 5 at the bottom, long as the share of the user's
 * scanned leads with that rating against the largest count.
 */
public class RatingChart extends View {

    long[] counts = new long[5];
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textColor, barColor;

    public RatingChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimension(R.dimen.chart_text));
        textColor = ContextCompat.getColor(context, R.color.chart_text);
        barColor = ContextCompat.getColor(context, R.color.chart_bar);
    }

    public void init() {
        LeadDB leadDB = LeadDB_.getInstance_(getContext());
        counts = new long[]{leadDB.countOneStarRating(), leadDB.countTwoStarRating(), leadDB.countThreeStarRating(),
                leadDB.countFourStarRating(), leadDB.countFiveStarRating()};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 1 lets all-zero counts divide safely and draw empty bars.
        long max = 1;
        for (long count : counts) {
            max = Math.max(max, count);
        }
        // A label column three text sizes wide is kept at the left, and the same width at the
        // right holds the counts.
        float row = getHeight() / 5f, label = paint.getTextSize() * 3, width = getWidth() - 2 * label;
        for (int i = 0; i < 5; i++) {
            // base places the text about halfway down the row; for example, a count of 4 with max
            // 8 and width 400 ends the bar at label + 200.
            float top = i * row, base = top + row / 2 + paint.getTextSize() / 3, end = label + width * counts[i] / max;
            paint.setColor(textColor);
            canvas.drawText((i + 1) + " \u2605", 0, base, paint);
            canvas.drawText(String.valueOf(counts[i]), end + paint.getTextSize() / 2, base, paint);
            paint.setColor(barColor);
            // Each bar fills the middle half of its row's height.
            canvas.drawRect(label, top + row / 4, end, top + row * 3 / 4, paint);
        }
    }
}
