/*
 * Extends Admin with the wiring the AndroidAnnotations runtime API expects. On creation it fills
 * Admin's preference and component fields, inflates the admin layout, then looks up its views,
 * hooks eight buttons to Admin's action methods and calls init(). The updateGUI overrides post the
 * parent's work to the UI thread, while exportData and exportLogData run the parent's work as
 * BackgroundExecutor tasks, so Admin can call either kind from any thread. The nested
 * IntentBuilder_ builds and starts intents that open this screen.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LiteratureProcessor_;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.processor.SyncProcessor_;
import com.mireto.activity.util.CPref_;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Admin_ extends Admin
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_; every setContentView overload fires it, so
     * onViewChanged runs once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ so that registerOnViewChangedListener
        // there attaches this activity to onViewChangedNotifier_, and it is restored after
        // super.onCreate; the layout is set only afterwards, so the view callback runs with the
        // fields from init_ already filled.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.admin);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills Admin's preference and component fields, each getInstance_ taking this activity as
     * context; it runs before the layout is set, so these are in place before onViewChanged calls
     * init().
     */
    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        logsDB = LogsDB_.getInstance_(this);
        qualifierProcessor = QualifierProcessor_.getInstance_(this);
        literatureProcessor = LiteratureProcessor_.getInstance_(this);
        qualifierDB = QualifierDB_.getInstance_(this);
        syncProcessor = SyncProcessor_.getInstance_(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The builder takes the fragment's host activity as its context, so the fragment must be
     * attached when this is called.
     */
    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Runs after each setContentView: binds Admin's view fields by id, then attaches click
     * listeners for the eight action views, skipping any view the layout lacks instead of
     * throwing; init() comes last so it sees the bound fields.
     */
    public void onViewChanged(HasViews hasViews) {
        license_tw = hasViews.internalFindViewById(R.id.license_tw);
        terminal_tw = hasViews.internalFindViewById(R.id.terminal_tw);
        logged_tw = hasViews.internalFindViewById(R.id.logged_tw);
        scan_tw = hasViews.internalFindViewById(R.id.scan_tw);
        uploaded_tw = hasViews.internalFindViewById(R.id.uploaded_tw);
        version_tw = hasViews.internalFindViewById(R.id.version_tw);
        root = hasViews.internalFindViewById(R.id.root);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_email_logs = hasViews.internalFindViewById(R.id.email_logs);
        View view_reset_qualifiers = hasViews.internalFindViewById(R.id.reset_qualifiers);
        View view_reset_literatures = hasViews.internalFindViewById(R.id.reset_literatures);
        View view_force_sync = hasViews.internalFindViewById(R.id.force_sync);
        View view_export_local_database = hasViews.internalFindViewById(R.id.export_local_database);
        View view_invalid_leads = hasViews.internalFindViewById(R.id.invalid_leads);
        View view_send_local_database = hasViews.internalFindViewById(R.id.send_local_database);
        View view_reset_scan_offline = hasViews.internalFindViewById(R.id.reset_scan_offline);
        if (view_email_logs != null)
            view_email_logs.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.email_logs();
                }
            });
        if (view_reset_qualifiers != null)
            view_reset_qualifiers.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.reset_qualifiers();
                }
            });
        if (view_reset_literatures != null)
            view_reset_literatures.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.reset_literatures();
                }
            });
        if (view_force_sync != null)
            view_force_sync.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.force_sync();
                }
            });
        if (view_export_local_database != null)
            view_export_local_database.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.export_local_database();
                }
            });
        if (view_invalid_leads != null)
            view_invalid_leads.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.invalid_leads();
                }
            });
        if (view_send_local_database != null)
            view_send_local_database.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.send_local_database();
                }
            });
        if (view_reset_scan_offline != null)
            view_reset_scan_offline.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Admin_.this.reset_scan_offline();
                }
            });
        init();
    }

    /**
     * The toolbar's up arrow (android.R.id.home) is handled here and consumed by returning true;
     * any other item goes to the parent.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the parent's updateGUI to the UI thread with no delay, so work running on a background
     * task can update the screen.
     */
    protected void updateGUI(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                Admin_.super.updateGUI(msg);
            }


        }, 0L);
    }

    protected void updateGUI(final File file1, final File file2) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                Admin_.super.updateGUI(file1, file2);
            }


        }, 0L);
    }

    /**
     * Runs the parent's export as a BackgroundExecutor task with no delay; any Throwable is handed
     * to the default uncaught-exception handler rather than lost inside the task.
     */
    protected void exportData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    Admin_.super.exportData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background pattern as exportData; leadCSV is captured by the task and passed through
     * unchanged.
     */
    protected void exportLogData(final String leadCSV) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    Admin_.super.exportLogData(leadCSV);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds intents that open this screen; ActivityIntentBuilder holds the intent, context and
     * launch options used below.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<Admin_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, the fragment launches the screen and
         * receives its result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Admin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Admin_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher: the fragment if the builder came from one, else the context when it
         * is an Activity, with any launch options, else a plain startActivity, where requestCode
         * is unused and no result comes back.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!=null)
                fragmentSupport_.startActivityForResult(intent, requestCode);
            else
                if (context instanceof Activity)
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                else
                    context.startActivity(intent);
            return new PostActivityStarter(context);
        }



    }

}
