package com.mireto.activity.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.mireto.activity.AppTest;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.CPref_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class WidgetTest extends AppTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chartsCountTheScannedLeads() {
        new CPref_(context).edit().email().put("sam@example.com").apply();
        LeadDB leadDB = LeadDB_.getInstance_(context);
        long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
        int[] ratings = {1, 1, 5};
        long[] scanned = {now, now, now - day};
        for (int i = 0; i < 3; i++) {
            Lead lead = new Lead();
            lead.username = "sam@example.com";
            lead.rating = ratings[i];
            lead.scannedLocalTime = new Date(scanned[i]);
            leadDB.insert(lead);
            if (i == 0) {
                leadDB.fromId(lead.id).qualifiers.add(new LeadQualifier(1, "Qual[1]", "Y"));
            }
        }
        RatingChart ratingChart = new RatingChart(context, null);
        ratingChart.init();
        assertArrayEquals(new long[]{2, 0, 0, 0, 1}, ratingChart.counts);
        QualifierChart qualifierChart = new QualifierChart(context, null);
        qualifierChart.init();
        assertEquals(1, qualifierChart.qualified);
        assertEquals(2, qualifierChart.notQualified);
        LeadCountChart leadCountChart = new LeadCountChart(context, null);
        leadCountChart.init(new Date(now));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1, 2}, leadCountChart.counts);
    }

    @Test
    public void badgeViewCompletesOnTheThirdLetter() {
        BadgeView badgeView = new BadgeView(context, null);
        final int[] completed = new int[1];
        badgeView.setInputCompleteListener(() -> completed[0]++);
        ((EditText) badgeView.findViewById(R.id.char1_ed)).setText("S");
        ((EditText) badgeView.findViewById(R.id.char2_ed)).setText("M");
        assertEquals("", badgeView.getText());
        ((EditText) badgeView.findViewById(R.id.char3_ed)).setText("I");
        assertEquals(1, completed[0]);
        assertEquals("SMI", badgeView.getText());
        badgeView.reset();
        assertEquals("", badgeView.getText());
    }
}
