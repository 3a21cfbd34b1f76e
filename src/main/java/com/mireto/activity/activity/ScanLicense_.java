/*
 * Subclass of ScanLicense that injects its preferences, request builder, licence table, four
 * processors and two launch extras, then binds views once a layout is set. Unlike the other
 * screens here, onCreate sets no layout itself, so onViewChanged, and with it init, runs only when
 * one of the setContentView overrides is called. Scan results and the logout menu item are routed
 * back to ScanLicense's handlers, and IntentBuilder_ can put both extras on the launch intent.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.mireto.activity.R;
import com.mireto.activity.db.LicenseDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.AccountProcessor_;
import com.mireto.activity.processor.EmailFollowUpProcessor_;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.processor.VIPProcessor_;
import com.mireto.activity.util.CPref_;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the licence screen; the caller's extras choose its layout before it is set.
 */
public final class ScanLicense_
    extends ScanLicense
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys; Login starts this screen with IS_SHOW_LOGOUT set to true.
     */
    public static final String ISFROMLICENSE_EXTRA = "FROM_LICENSE";
    public static final String ISSHOWLOGOUT_EXTRA = "IS_SHOW_LOGOUT";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must surround init_, so registerOnViewChangedListener attaches to this
        // activity's notifier and not to whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        licenseDB = LicenseDB_.getInstance_(this);
        qualifierProcessor = QualifierProcessor_.getInstance_(this);
        accountProcessor = AccountProcessor_.getInstance_(this);
        vipProcessor = VIPProcessor_.getInstance_(this);
        emailFollowUpProcessor = EmailFollowUpProcessor_.getInstance_(this);
        // Extras are read before super.onCreate, so isFromLicense and isShowLogout already hold
        // the launch values when ScanLicense's onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ScanLicense_.IntentBuilder_ intent(Context context) {
        return new ScanLicense_.IntentBuilder_(context);
    }

    public static ScanLicense_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ScanLicense_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field as it was, so after setIntent a flag absent from the new
        // intent keeps its earlier value; a value of another type under the key throws
        // ClassCastException.
        if (extras_!= null) {
            if (extras_.containsKey(ISFROMLICENSE_EXTRA)) {
                isFromLicense = ((Boolean) extras_.get(ISFROMLICENSE_EXTRA));
            }
            if (extras_.containsKey(ISSHOWLOGOUT_EXTRA)) {
                isShowLogout = ((Boolean) extras_.get(ISSHOWLOGOUT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps the two flags in step with the intent now returned by getIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        license_ed = hasViews.internalFindViewById(R.id.license_ed);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // root is looked up under scan_root; if the layout lacks that id it stays null.
        root = hasViews.internalFindViewById(R.id.scan_root);
        View view_submit_btn = hasViews.internalFindViewById(R.id.submit_btn);
        View view_scan_btn = hasViews.internalFindViewById(R.id.scan_btn);
        // Click handlers are attached only when the button exists in the layout that was set.
        if (view_submit_btn != null) {
            view_submit_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submit_btn();
                }
            });
        }
        if (view_scan_btn != null) {
            view_scan_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    scan_btn();
                }
            });
        }
        // init is called after every view lookup so it can use license_ed, toolbar and root.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        // actionLogout handles the item with id action_logout; any other id returns false.
        if (itemId_ == R.id.action_logout) {
            actionLogout();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_SCAN is handled here; its result code and data go to scanResult, and other
        // request codes are left to the superclass call above.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN:
                scanResult(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScanLicense_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScanLicense_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScanLicense_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment when built from one, else to the calling activity with
            // lastOptions; from a non-activity context the screen is started without a result.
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
         * Typed setters that put the launch flags under the same keys injectExtras_ reads.
         */
        public ScanLicense_.IntentBuilder_ isFromLicense(Boolean isFromLicense) {
            return super.extra(ISFROMLICENSE_EXTRA, isFromLicense);
        }

        public ScanLicense_.IntentBuilder_ isShowLogout(Boolean isShowLogout) {
            return super.extra(ISSHOWLOGOUT_EXTRA, isShowLogout);
        }

    }

}
