/*
 * Robolectric tests of the third tab of Home, where leads seeded through the inherited lead helper
 * are counted and charted. Each test seeds leads first, then calls stats to open the tab, so the
 * charts are built from data that is already stored. The charts' internal arrays are read by
 * reflection and compared with counts worked out by hand from each lead's rating and age in days.
 * A second test presses the export menu item and follows the share intent to the JPEG it names on
 * disk.
 */
package com.mireto.activity.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.util.Constant;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class StatsTest extends OnHome {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;

    /**
     * Selects the tab at index 2, the third one, and idles the main looper so its fragment is
     * created and filled before the view lookups.
     */
    Home_ stats() {
        Home_ home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        return home;
    }

    @Test
    public void chartsCountTheLeadsAndTheDateFilterMovesTheWeek() {
        // Counting back from noon keeps each whole-day step inside the intended calendar day, even
        // when a daylight-saving shift moves the clock by an hour.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        // Ratings 5, 5, 3 and 1, created 0, 0, 2 and 9 days before today.
        lead("100234", "Ada", 5, today);
        lead("100235", "Grace", 5, today);
        lead("100236", "Alan", 3, today - 2 * DAY);
        lead("100237", "Edsger", 1, today - 9 * DAY);
        Home_ home = stats();
        assertEquals("4", ((TextView) home.findViewById(R.id.lead_count_tw)).getText().toString());
        // Index i counts rating i + 1: one lead rated 1, one rated 3 and two rated 5.
        assertArrayEquals(new long[]{1, 0, 1, 0, 2}, (long[]) ReflectionHelpers.getField(home.findViewById(R.id.rating_chart), "counts"));
        assertEquals(4, (int) ReflectionHelpers.getField(home.findViewById(R.id.pie_chart), "notQualified"));
        // A seven-day window ending today: index 6 is today (two leads), index 4 is two days back
        // (one lead), and the nine-day-old lead falls outside.
        assertArrayEquals(new int[]{0, 0, 0, 0, 1, 0, 2}, (int[]) ReflectionHelpers.getField(home.findViewById(R.id.line_chart), "counts"));

        click(home, R.id.dateFilter);
        DatePickerDialog picker = (DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag("");
        // The date chosen in the picker is seven days back, still at noon.
        noon.setTimeInMillis(today - 7 * DAY);
        picker.onDayOfMonthSelected(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // Calendar.MONTH is zero-based, so one is added, and the label has no zero padding.
        assertEquals(noon.get(Calendar.YEAR) + "-" + (noon.get(Calendar.MONTH) + 1) + "-" + noon.get(Calendar.DAY_OF_MONTH),
                ((TextView) home.findViewById(R.id.date_picker)).getText().toString());
        // The window now ends seven days back, so index 6 is day −7 and index 4 is day −9, which
        // is the last lead; the other three are newer and drop out.
        assertArrayEquals(new int[]{0, 0, 0, 0, 1, 0, 0}, (int[]) ReflectionHelpers.getField(home.findViewById(R.id.line_chart), "counts"));
    }

    @Test
    public void exportSharesThePictureOfTheCharts() {
        oneStorageForTheProcess();
        lead("100234", "Ada", 5, System.currentTimeMillis());
        Home_ home = stats();
        shadowOf(home).clickMenuItem(R.id.action_images);
        // The share starts after the click returns, so the test polls until an activity start is
        // recorded.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        assertEquals("com.mireto.activity.provider", images.get(0).getAuthority());
        // The file is looked up by the URI's last segment inside the export folder under the app's
        // external files directory.
        File picture = new File(home.getExternalFilesDir(null) + Constant.EXPORT_DIR, images.get(0).getLastPathSegment());
        assertTrue(picture.getName().startsWith(KEY + "_") && picture.length() > 0);
    }
}
