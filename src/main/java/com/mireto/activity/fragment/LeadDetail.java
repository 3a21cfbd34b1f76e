/*
 * Shows a swipeable pager of lead pages, one LeadItem_ per lead, opening at a given position. init
 * picks the list: randomly selected leads for the stored email when isLeadDraw is set, otherwise
 * scanned or manual leads matching search, up to totalLimit. The list goes into static fields that
 * LeadAdapter reads, then the pager gets its adapter and start page. Because items and itemSize
 * are static, all instances share them and each init overwrites them.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.finder.LeadFinder;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.CPref_;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LeadDetail extends BaseFragment {
    ViewPager viewPager;
    /**
     * index is the page shown first; a totalLimit of 0 is treated as 100.
     */
    int index, totalLimit;
    String search;
    boolean isScannedList, isLeadDraw;
    LeadDB leadDB;
    LeadFinder leadFinder;
    CPref_ pref;



    /**
     * Static, so one list is shared by every LeadDetail; the adapter reads it on each getItem
     * call.
     */
    static List<Lead> items;
    static int itemSize;

    void init() {

        // An unset limit (0) becomes 100; the limit is used only by the finder queries, not by the
        // lead draw.
        if (totalLimit == 0) totalLimit = 100;
        if (isLeadDraw) {
            items = leadDB.isRandomSelected(pref.email().get());
        } else {
            if (isScannedList) {
                items = leadFinder.findScanned(search, 0, totalLimit);
            } else {
                items = leadFinder.findManual(search, 0, totalLimit);
            }
        }


        // Cached so that getCount and the page numbering in getItem use the same size.
        itemSize = items.size();
        viewPager.setAdapter(new LeadAdapter(getChildFragmentManager()));
        // ViewPager clamps the index into the range of the adapter's pages, so an index beyond the
        // list opens the last page.
        viewPager.setCurrentItem(index);
        createLog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes pending posts of runnable before the view goes away.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    public class LeadAdapter extends FragmentPagerAdapter {

        public LeadAdapter(FragmentManager fm) {
            // With this behavior only the visible page is resumed; the other pages created by the
            // pager stay at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return itemSize;
        }

        @Override
        public Fragment getItem(int position) {
            LeadItem_ fragment = new LeadItem_();
            Bundle bundle = new Bundle();
            Lead lead = items.get(position);
            // Numbers count down from the list size: with 5 leads, position 0 gets no 5 and
            // position 4 gets no 1. The lead in the shared list itself is changed.
            lead.no = itemSize - position;
            // LeadItem_ gets its lead from the arguments under the key OBJECT.
            bundle.putSerializable("OBJECT", lead);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    private void createLog() {
    }

    class LogThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Process process = Runtime.getRuntime().exec("logcat");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line;
                SimpleDateFormat format = new SimpleDateFormat("MMddyyyy hh:mm:ss");
                String currentDateTime = format.format(new Date());
                File file = new File(LeadDetail.this.getContext().getExternalFilesDir(null),
                        "xc-log-" + currentDateTime + ".txt");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                do {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    fileOutputStream.write(line.getBytes());
                } while (isVisible());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * A Handler made with no argument uses the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();

}
