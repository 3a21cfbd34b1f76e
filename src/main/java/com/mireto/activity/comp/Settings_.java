/*
 * Builds the settings screen as a view that fills itself from R.layout.settings and connects each
 * row and checkbox to handler methods inherited from Settings. The constructor runs init_, which
 * creates the preference wrapper, obtains the ParamsBuilder_ and LeadDB_ helpers and registers
 * this object as a view-changed listener. onFinishInflate then inflates the layout and fires the
 * notifier, which calls onViewChanged. onViewChanged looks up the views, attaches click listeners
 * that forward to the superclass, and finally calls init(). Creating the object in code goes
 * through build(), which calls onFinishInflate itself because the framework does not call it in
 * that case.
 */
package com.mireto.activity.comp;

import android.content.Context;
import android.view.View;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Both roles are needed: HasViews lets the notifier look views up through this object, and
 * OnViewChangedListener receives the callback once the layout is in place.
 */
public final class Settings_ extends Settings implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, which would add a second copy of every child view, if
     * onFinishInflate runs more than once for the same instance.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Owned by this instance; it holds the listener registered in init_ and is fired only after
     * inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Dependencies are set before any inflation, so pref, paramsBuilder and leadDB already exist
     * when init() later runs.
     */
    public Settings_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the instance with its layout inflated and listeners attached, ready to be added to a
     * parent.
     */
    public static Settings build(Context context) {
        Settings_ instance = new Settings_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; later calls skip straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children under this view, so the
            // lookups in onViewChanged can find them.
            inflate(getContext(), R.layout.settings, this);
            // Must come after inflate; notifying earlier would look up ids that do not exist yet
            // and leave every field null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current, so
        // this instance's notifier is swapped in first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        pref = new CPref_(getContext());
        // Registration has to fall between the two replaceNotifier calls; otherwise the listener
        // would land on a different view's notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(getContext());
        leadDB = LeadDB_.getInstance_(getContext());
        // Restores the previous notifier so that views created around this one keep their own
        // listener lists.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        return findViewById(i);
    }

    @Override
    public void onViewChanged(HasViews view) {
        // Fields are filled from ids in the inflated layout; an id missing from that layout leaves
        // its field null.
        this.root_view = view.internalFindViewById(R.id.root_view);
        this.rapid_chk = view.internalFindViewById(R.id.rapid_chk);
        this.live_sync_chk = view.internalFindViewById(R.id.live_sync_chk);
        this.duplicate_scan_chk = view.internalFindViewById(R.id.duplicate_scan_chk);
        this.quick_scan_chk = view.internalFindViewById(R.id.quick_scan_chk);
        this.kiosk_mode_chk = view.internalFindViewById(R.id.kiosk_mode_chk);
        this.txtEmail = view.internalFindViewById(R.id.txtEmail);

        // These views are kept only as locals because they need nothing but a click handler.
        View logout_btn = view.internalFindViewById(R.id.logout_btn);
        View instructions_tw = view.internalFindViewById(R.id.instructions_tw);
        View rapidQuickHelpButton = view.internalFindViewById(R.id.rapid_quick_help);
        View liveSyncQuickHelpButton = view.internalFindViewById(R.id.live_quick_help);
        View duplicateScanQuickHelpButton = view.internalFindViewById(R.id.dupe_quick_help);
        View kioskModeQuickHelpButton = view.internalFindViewById(R.id.kiosk_quick_help);
        View quickScanQuickHelpButton = view.internalFindViewById(R.id.quick_scan_quick_help);
        View printerSettingQuickHelpButton = view.internalFindViewById(R.id.printer_quick_help);
        View leadForwardQuickHelpButton = view.internalFindViewById(R.id.forward_quick_help);
        View access_lead_tw = view.internalFindViewById(R.id.access_lead_tw);
        View about_tw = view.internalFindViewById(R.id.about_tw);
        View email_template = view.internalFindViewById(R.id.email_template);
        View lead_forward = view.internalFindViewById(R.id.lead_forward);
        View printer_setting = view.internalFindViewById(R.id.printer_setting);
        View lead_drawing = view.internalFindViewById(R.id.lead_drawing);
        View additional_license = view.internalFindViewById(R.id.additional_license);
        View purchase_qualifier = view.internalFindViewById(R.id.purchase_qualifier);
        View licenses_tw = view.internalFindViewById(R.id.licenses_tw);
        View admin = view.internalFindViewById(R.id.admin);
        // Every listener is attached only when its view was found, so an id missing from the
        // layout is skipped silently instead of throwing.
        if (logout_btn != null) {
            logout_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.logout_btn();
                }
            });
        }
        if (instructions_tw != null) {
            instructions_tw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.instructions_tw();
                }
            });
        }
        // Checkbox handlers receive the clicked view, so the superclass can read its checked
        // state; the other handlers take no argument.
        if (rapid_chk != null) {
            rapid_chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onRapidCheck(v);
                }
            });
        }
        if (live_sync_chk != null) {
            live_sync_chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onLiveSync(v);
                }
            });
        }
        if (quick_scan_chk != null) {
            quick_scan_chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onQuickScan(v);
                }
            });
        }
        if (kiosk_mode_chk != null) {
            kiosk_mode_chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onKioskMode(v);
                }
            });
        }
        if (duplicate_scan_chk != null) {
            duplicate_scan_chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onDuplicateScan(v);
                }
            });
        }
        // Each help button forwards to its own quick-help method in the superclass.
        if (rapidQuickHelpButton != null) {
            rapidQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onRapidQuickHelp();
                }
            });
        }
        if (liveSyncQuickHelpButton != null) {
            liveSyncQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onLiveSyncQuickHelp();
                }
            });
        }
        if (duplicateScanQuickHelpButton != null) {
            duplicateScanQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onDupeScanQuickHelp();
                }
            });
        }
        if (kioskModeQuickHelpButton != null) {
            kioskModeQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onKioskQuickHelp();
                }
            });
        }
        if (quickScanQuickHelpButton != null) {
            quickScanQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onQuickScanQuickHelp();
                }
            });
        }
        if (printerSettingQuickHelpButton != null) {
            printerSettingQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onPrinterSettingQuickHelp();
                }
            });
        }
        if (leadForwardQuickHelpButton != null) {
            leadForwardQuickHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.onLeadForwardQuickHelp();
                }
            });
        }
        // The remaining rows each open one area of settings through a same-named superclass
        // method.
        if (access_lead_tw != null) {
            access_lead_tw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.access_lead_tw();
                }
            });
        }
        if (about_tw != null) {
            about_tw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.about_tw();
                }
            });
        }
        if (email_template != null) {
            email_template.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.email_template();
                }
            });
        }
        if (lead_forward != null) {
            lead_forward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.lead_forward();
                }
            });
        }
        if (printer_setting != null) {
            printer_setting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.printer_setting();
                }
            });
        }
        if (lead_drawing != null) {
            lead_drawing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.lead_drawing();
                }
            });
        }
        if (additional_license != null) {
            additional_license.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.additional_license();
                }
            });
        }
        if (purchase_qualifier != null) {
            purchase_qualifier.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.purchase_qualifier();
                }
            });
        }
        if (licenses_tw != null) {
            licenses_tw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.licenses_tw();
                }
            });
        }
        if (admin != null) {
            admin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings_.this.admin();
                }
            });
        }
        // Called last, so the superclass sees every view field assigned and every click listener
        // in place.
        init();
    }
}
