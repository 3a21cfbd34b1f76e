/*
 * Subclass of Licenses that supplies what that class's annotations declare: it creates preferences
 * and bean instances, reads the IS_FROM_SETTING extra, binds views and click listeners, routes
 * menu items and activity results, and offers an intent builder. In onCreate, init_ runs before
 * super.onCreate, so every field and isFromSetting are ready when Licenses.onCreate picks a
 * layout. That setContentView call fires onViewChanged, which binds the views and then calls init.
 * The notifier is swapped in only while onCreate runs and is restored afterwards.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.LicenseAdapter_;
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LicenseDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.AccountProcessor_;
import com.mireto.activity.processor.EmailFollowUpProcessor_;
import com.mireto.activity.processor.LicenseSyncProcessor_;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.processor.VIPProcessor_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Licenses_
    extends Licenses
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_ and written by IntentBuilder_.isFromSetting.
     */
    public final static String IS_FROM_SETTING_EXTRA = "IS_FROM_SETTING";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the listener registered in init_
        // attaches to it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, because Licenses.onCreate reads isFromSetting and its
        // setContentView triggers view binding that uses the beans.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and an id absent from the current layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        adapter = LicenseAdapter_.getInstance_(this);
        licenseDB = LicenseDB_.getInstance_(this);
        emailTemplateDB = EmailTemplateDB_.getInstance_(this);
        licenseSync = LicenseSyncProcessor_.getInstance_(this);
        qualifierProcessor = QualifierProcessor_.getInstance_(this);
        accountProcessor = AccountProcessor_.getInstance_(this);
        vipProcessor = VIPProcessor_.getInstance_(this);
        emailFollowUpProcessor = EmailFollowUpProcessor_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        literatureDB = LiteratureDB_.getInstance_(this);
        // Extras are read last, after every bean is assigned.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so views are rebound and init runs again whenever
        // the content view is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Licenses_.IntentBuilder_ intent(Context context) {
        return new Licenses_.IntentBuilder_(context);
    }

    public static Licenses_.IntentBuilder_ intent(Fragment fragment) {
        return new Licenses_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the current layout comes back null, and click listeners are attached
        // only to the views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        active_show_tw = ((TextView) hasViews.internalFindViewById(R.id.active_show_tw));
        past_show_tw = ((TextView) hasViews.internalFindViewById(R.id.past_show_tw));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        licenses = ((RecyclerView) hasViews.internalFindViewById(R.id.licenses));
        View nextBtn = hasViews.internalFindViewById(R.id.next_btn);
        View addLicenseBtn = hasViews.internalFindViewById(R.id.add_license_btn);
        if (active_show_tw!= null) {
            active_show_tw.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Licenses_.this.active_show_tw();
                }

            });
        }
        if (past_show_tw!= null) {
            past_show_tw.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Licenses_.this.past_show_tw();
                }

            });
        }
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Licenses_.this.next_btn();
                }

            });
        }
        if (addLicenseBtn!= null) {
            addLicenseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Licenses_.this.add_license_btn();
                }

            });
        }
        // Runs after every field is bound, because init uses the toolbar, the list and both tab
        // views.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow goes to onBackPressOption and the logout item to actionLogout; any other
        // item falls through to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressOption();
            return true;
        } else {
            if (itemId == R.id.action_logout) {
                actionLogout();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // The default false is replaced only when the key is present; the stored value is read
            // as a Serializable and cast to Boolean.
            if (extras_.containsKey(IS_FROM_SETTING_EXTRA)) {
                isFromSetting = ((Boolean) extras_.getSerializable(IS_FROM_SETTING_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keeps isFromSetting in step with a replacement intent, although the layout chosen in
        // onCreate stays as it was.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_SCAN reaches onScanResult; every request code is passed to the superclass
        // first.
        switch (requestCode) {
            case REQUEST_SCAN:
                {
                    onScanResult(resultCode, data);
                    break;
                }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Licenses_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Licenses_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Licenses_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starter is preferred so the result returns to that fragment; an Activity
            // context starts for result with lastOptions, and any other context starts plainly, so
            // no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under IS_FROM_SETTING_EXTRA; passing true makes the opened screen use
         * the setting_licenses layout and hide the scan menu.
         */
        public Licenses_.IntentBuilder_ isFromSetting(Boolean isFromSetting) {
            return super.extra(IS_FROM_SETTING_EXTRA, isFromSetting);
        }

    }

}
