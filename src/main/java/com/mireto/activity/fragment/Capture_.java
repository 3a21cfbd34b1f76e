/*
 * Extends Capture with the lifecycle hooks that feed it. onCreate sets the preference, database
 * and processor fields before Capture's own onCreate runs. onCreateView keeps the parent's view or
 * inflates R.layout.capture. onViewCreated then fires this instance's notifier, so onViewChanged
 * binds the views, attaches click listeners that call Capture's button methods, and finally calls
 * init(). The notifier has to be installed during onCreate for that callback to happen.
 * onActivityResult hands scan and numpad results back to Capture, and FragmentBuilder_ creates
 * instances that carry an argument Bundle.
 */
package com.mireto.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.widgets.BadgeView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Capture_
    extends Capture
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener that init_ registers while onCreate has this notifier installed;
     * onViewCreated fires it exactly when the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view that all id lookups search; it is null before onCreateView and after
     * onDestroyView, and in both cases internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * Returns a fresh builder; its build() makes a Capture_, so these hooks run instead of bare
     * Capture.
     */
    public static com.mireto.activity.fragment.Capture_.FragmentBuilder_ builder() {
        return new com.mireto.activity.fragment.Capture_.FragmentBuilder_();
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the old one.
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so the
        // swap must happen before init_ and be undone afterwards, or the listener would land in
        // another fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that pref, leadDB, leadProcessor and logsDB are already
        // set when Capture's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked; a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T internalFindViewById(int id) {
        if(contentView_ == null) {
            return null;
        } else {
            return (T)contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from Capture wins; otherwise the capture layout is inflated with
        // attachToRoot false, because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.capture, container, false);
        }
        return contentView_;
    }

    /**
     * Drops every view reference once the hierarchy is destroyed; onViewChanged sets them again
     * when a new view is created.
     */
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        root = null;
        container = null;
        badgeView = null;
        badge_tw = null;
        company_name_tw = null;
        show_name_tw = null;
    }

    private void init_(Bundle savedInstanceState) {
        // A new CPref_ is made on each create, while the databases and processor come from
        // getInstance_ with the activity as context.
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        leadDB = LeadDB_.getInstance_(getActivity());
        leadProcessor = LeadProcessor_.getInstance_(getActivity());
        logsDB = LogsDB_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are bound only after super.onViewCreated returns, so Capture's view work has to
        // wait for init(), which is called at the end of onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A lookup returns null when the layout lacks that id; the matching field then stays null, and
     * a button with no view simply gets no listener.
     */
    public void onViewChanged(HasViews hasViews) {
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        badgeView = ((BadgeView) hasViews.internalFindViewById(R.id.badgeView));
        badge_tw = ((TextView) hasViews.internalFindViewById(R.id.badge_tw));
        company_name_tw = ((TextView) hasViews.internalFindViewById(R.id.company_name_tw));
        show_name_tw = ((TextView) hasViews.internalFindViewById(R.id.show_name_tw));
        // The button views are kept in locals because they are only needed to attach listeners.
        View scanBtn = hasViews.internalFindViewById(R.id.scan_btn);
        View oneBtn = hasViews.internalFindViewById(R.id.one_btn);
        View twoBtn = hasViews.internalFindViewById(R.id.two_btn);
        View threeBtn = hasViews.internalFindViewById(R.id.three_btn);
        View fourBtn = hasViews.internalFindViewById(R.id.four_btn);
        View fiveBtn = hasViews.internalFindViewById(R.id.five_btn);
        View sixBtn = hasViews.internalFindViewById(R.id.six_btn);
        View sevenBtn = hasViews.internalFindViewById(R.id.seven_btn);
        View eightBtn = hasViews.internalFindViewById(R.id.eight_btn);
        View nineBtn = hasViews.internalFindViewById(R.id.nine_btn);
        View zeroBtn = hasViews.internalFindViewById(R.id.zero_btn);
        View clearOne = hasViews.internalFindViewById(R.id.clear_one);
        View clearAll = hasViews.internalFindViewById(R.id.clear_all);
        View doneBtn = hasViews.internalFindViewById(R.id.done_btn);
        // Each null check lets a layout leave out any button without a crash.
        if(scanBtn != null) {
            scanBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    scan_btn();
                }
            });
        }
        if(oneBtn != null) {
            oneBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    one_btn();
                }
            });
        }
        if(twoBtn != null) {
            twoBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    two_btn();
                }
            });
        }
        if(threeBtn != null) {
            threeBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    three_btn();
                }
            });
        }
        if(fourBtn != null) {
            fourBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    four_btn();
                }
            });
        }
        if(fiveBtn != null) {
            fiveBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    five_btn();
                }
            });
        }
        if(sixBtn != null) {
            sixBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    six_btn();
                }
            });
        }
        if(sevenBtn != null) {
            sevenBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    seven_btn();
                }
            });
        }
        if(eightBtn != null) {
            eightBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    eight_btn();
                }
            });
        }
        if(nineBtn != null) {
            nineBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    nine_btn();
                }
            });
        }
        if(zeroBtn != null) {
            zeroBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    zero_btn();
                }
            });
        }
        if(clearOne != null) {
            clearOne.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    clear_one();
                }
            });
        }
        if(clearAll != null) {
            clearAll.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    clear_all();
                }
            });
        }
        if(doneBtn != null) {
            doneBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    done_btn();
                }
            });
        }
        // Called last so that every field and listener is already in place when Capture's init
        // runs.
        init();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_SCAN and REQUEST_NUMPAD are routed. Any other code reaches super only.
        switch(requestCode) {
        // data can be null, for example when the started activity is cancelled, so onResult and
        // onNumPad receive it unchecked.
        case REQUEST_SCAN:
            onResult(resultCode, data);
            break;
        case REQUEST_NUMPAD:
            onNumPad(resultCode, data);
            break;
        }
    }

    /**
     * Inherits the args Bundle and fluent base from FragmentBuilder; this builder adds no argument
     * setters of its own.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, Capture>
    {


        public Capture build() {
            // Creates the subclass so the hooks above run, even though the return type is Capture.
            Capture capture_ = new Capture_();
            capture_.setArguments(args);
            return capture_;
        }
    }

}
