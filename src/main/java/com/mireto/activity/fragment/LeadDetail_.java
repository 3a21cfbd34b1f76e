/*
 * Extends LeadDetail with the lifecycle hooks that feed it. onCreate sets pref and the database
 * fields and copies the Bundle arguments into index, totalLimit, search, isScannedList and
 * isLeadDraw before LeadDetail's own onCreate runs. onCreateView inflates R.layout.lead_detail if
 * the parent returns no view, and onViewCreated fires the notifier so that onViewChanged binds
 * viewPager and calls init. FragmentBuilder_ writes the same keys that injectFragmentArguments_
 * reads, so building through it is how arguments reach init.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeadDetail_
    extends LeadDetail
    implements HasViews, OnViewChangedListener
{

    /**
     * Public names of the argument keys; the builder and injectFragmentArguments_ write the same
     * strings as literals, so a rename must change all three places.
     */
    public static final String INDEX_ARG = "INDEX";
    public static final String TOTAL_LIMIT_ARG = "TOTAL_LIMIT";
    public static final String SEARCH_ARG = "SEARCH";
    public static final String IS_SCANNED_LIST_ARG = "IS_SCANNED_LIST";
    public static final String IS_LEAD_DRAW_ARG = "IS_LEAD_DRAW";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static com.mireto.activity.fragment.LeadDetail_.FragmentBuilder_ builder() {
        return new com.mireto.activity.fragment.LeadDetail_.FragmentBuilder_();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then restores the
        // previous one so no other fragment's notifier receives it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are copied before super.onCreate, so LeadDetail already sees them there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        if(contentView_ == null) {
            return null;
        } else {
            return (T)contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lead_detail, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Runs after super.onDestroyView, which has already removed the handler callbacks.
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // LeadDB_ supplies both the finder used for scanned and manual lists and the database used
        // for the lead draw.
        leadFinder = LeadDB_.getInstance_(getActivity());
        leadDB = LeadDB_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        // init must come after viewPager is bound, because it calls setAdapter on it; a layout
        // without R.id.viewPager leaves it null and init fails there.
        init();
    }

    /**
     * Missing keys or a null Bundle leave the defaults 0, null and false; a totalLimit left at 0
     * becomes 100 in init.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("INDEX")) {
                index = args.getInt("INDEX");
            }
            if(args.containsKey("TOTAL_LIMIT")) {
                totalLimit = args.getInt("TOTAL_LIMIT");
            }
            if(args.containsKey("SEARCH")) {
                search = args.getString("SEARCH");
            }
            if(args.containsKey("IS_SCANNED_LIST")) {
                isScannedList = args.getBoolean("IS_SCANNED_LIST");
            }
            if(args.containsKey("IS_LEAD_DRAW")) {
                isLeadDraw = args.getBoolean("IS_LEAD_DRAW");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LeadDetail>
    {


        public LeadDetail build() {
            // The arguments are attached before the fragment is returned, so they are available
            // when onCreate injects them.
            LeadDetail_ leadDetail_ = new LeadDetail_();
            leadDetail_.setArguments(args);
            return leadDetail_;
        }

        /**
         * Each setter returns the builder for chaining, for example
         * builder().index(3).isScannedList(true).build().
         */
        public FragmentBuilder_ index(int index) {
            args.putInt("INDEX", index);
            return this;
        }

        public FragmentBuilder_ totalLimit(int totalLimit) {
            args.putInt("TOTAL_LIMIT", totalLimit);
            return this;
        }

        public FragmentBuilder_ search(String search) {
            args.putString("SEARCH", search);
            return this;
        }

        public FragmentBuilder_ isScannedList(boolean isScannedList) {
            args.putBoolean("IS_SCANNED_LIST", isScannedList);
            return this;
        }

        public FragmentBuilder_ isLeadDraw(boolean isLeadDraw) {
            args.putBoolean("IS_LEAD_DRAW", isLeadDraw);
            return this;
        }
    }

}
