/*
 * Draws a line chart of lead counts over seven consecutive days. init fills in the start of each
 * day and its count from LeadDB, then asks for a redraw. onDraw scales each point against the
 * largest count and labels it with its count above and its MM/dd date below. Until init runs, the
 * counts are zero and days holds no dates.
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
import com.mireto.activity.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A line of the user's scanned leads per day over the seven days that end with the chosen day,
 * each point labelled with its count and date.
 */
public class LeadCountChart extends View {

    static final int DAYS = 7;
    int[] counts = new int[DAYS];
    Date[] days = new Date[DAYS];
    SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd");
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textColor, lineColor;

    public LeadCountChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimension(R.dimen.chart_text));
        paint.setStrokeWidth(paint.getTextSize() / 6);
        textColor = ContextCompat.getColor(context, R.color.chart_text);
        lineColor = ContextCompat.getColor(context, R.color.chart_line);
    }

    public void init(Date date) {
        LeadDB leadDB = LeadDB_.getInstance_(getContext());
        Calendar day = Calendar.getInstance();
        day.setTime(Utility.getZeroTimeDate(date));
        // Steps back six days so that the seven days end with the chosen date; for example, a date
        // of the 10th gives the 4th through the 10th.
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
        for (int i = 0; i < DAYS; i++) {
            days[i] = day.getTime();
            // Advancing before the query makes each count cover one day's midnight up to the next
            // midnight.
            day.add(Calendar.DAY_OF_MONTH, 1);
            counts[i] = leadDB.getLeadByDate(days[i], day.getTime()).size();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 1 means an all-zero week divides by 1 and puts every point on the baseline.
        int max = 1;
        for (int count : counts) {
            max = Math.max(max, count);
        }
        // Points are spread evenly, with one text size kept free at each side; for example, width
        // 700 and text 20 give a step of (700 - 40) / 6 = 110.
        float text = paint.getTextSize(), step = (getWidth() - 2 * text) / (DAYS - 1);
        // The baseline sits two text sizes above the bottom to leave room for the dates, and the
        // top two text sizes hold the count label over the highest point.
        float bottom = getHeight() - 2 * text, height = bottom - 2 * text;
        paint.setColor(textColor);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < DAYS; i++) {
            float x = text + i * step, y = bottom - height * counts[i] / max;
            paint.setColor(lineColor);
            if (i > 0) {
                // Each segment runs from the previous point to this one, so nothing leads into the
                // first point.
                canvas.drawLine(x - step, bottom - height * counts[i - 1] / max, x, y, paint);
            }
            canvas.drawCircle(x, y, text / 3, paint);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(counts[i]), x, y - text / 2, paint);
            canvas.drawText(dayFormat.format(days[i]), x, getHeight() - text / 2, paint);
        }
    }
}
