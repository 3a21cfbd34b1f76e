/*
 * Shows lead statistics. init sets the tracked date to today, shows the scanned-lead count and
 * initialises the rating, lead-count and qualifier charts. dateFilter lets the user pick another
 * date for the lead-count chart. onResume shows Home's export menu and sets HOME_MENU to 2, and
 * onPause hides the menu and sets it to 0.
 */
package com.mireto.activity.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.mireto.activity.XApp;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.widgets.LeadCountChart;
import com.mireto.activity.widgets.QualifierChart;
import com.mireto.activity.widgets.RatingChart;

import java.util.Calendar;

public class Stats extends BaseFragment {

    public static LinearLayout state_container;

    LeadCountChart line_chart;
    QualifierChart pie_chart;
    RatingChart rating_chart;
    LeadDB leadDB;

    TextView date_picker;
    TextView lead_count_tw;

    void init() {
        ((Home_) getActivity()).setTitle("Stats");

        Calendar calendar = Calendar.getInstance();

        // Calendar months are zero-based, so mMonth holds 0 for January; updateDate adds one for
        // display.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        updateDate();

        lead_count_tw.setText(String.valueOf(leadDB.countScannedLead()));
        rating_chart.init();
        line_chart.init(calendar.getTime());
        pie_chart.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Home_) getActivity()).showExportMenu();
        ((XApp)getActivity().getApplication()).HOME_MENU = 2;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Home_)getActivity()).hideExportMenu();
        ((XApp)getActivity().getApplication()).HOME_MENU = 0;
    }

    int mYear, mMonth, mDay;

    void dateFilter() {
        // The picker opens on the last chosen date. A pick updates the label and rebuilds only the
        // line chart for that date at the current time of day; the count and other charts keep
        // their values.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDate();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.YEAR, year);
                line_chart.init(calendar.getTime());
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show(getFragmentManager(), "");
    }


    private void updateDate() {
        // No zero padding: with month index 0 and day 5, the label reads "<year>-1-5".
        date_picker.setText("" + mYear + "-"
                + (mMonth + 1) + "-" + mDay);
    }
}
