/*
 * Extends InvalidLeadsActivity to supply its beans and views through AndroidAnnotations and to
 * listen for connectivity changes. During onCreate, init_ creates the preference wrapper,
 * ParamsBuilder, LeadAdapter and LeadDB, and registers a receiver for the "XC_INTERNET_STATUS"
 * broadcast. The layout is then inflated, which triggers onViewChanged to bind root, toolbar and
 * list before calling init(). Each later broadcast calls internetChanged to refresh the status
 * badge. The receiver is unregistered in onDestroy, so it is active for the whole life of the
 * activity.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.adapter.LeadAdapter_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InvalidLeadsActivity_
    extends InvalidLeadsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Filled with its one action inside init_, just before the receiver is registered with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver internetChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each matching broadcast and refreshes both the
            // isLiveSync preference and the toolbar badge.
            internetChanged();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside init_ targets the current notifier, so this activity's
        // notifier is made current first and restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation fires onViewChangedNotifier_, which leads to onViewChanged and then init().
        setContentView(R.layout.activity_invalid_leads);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        // Injected before init() runs, because init() configures the adapter and searchNLoad uses
        // it.
        adapter = LeadAdapter_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        intentFilter1_.addAction("XC_INTERNET_STATUS");
        // Registered in onCreate so that onDestroy's unregister has a matching registration in
        // every lifecycle.
        registerReceiver(internetChangedReceiver_, intentFilter1_);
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

    public static InvalidLeadsActivity_.IntentBuilder_ intent(Context context) {
        return new InvalidLeadsActivity_.IntentBuilder_(context);
    }

    public static InvalidLeadsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InvalidLeadsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views must be bound before init(), which dereferences toolbar and leads
        // straight away.
        root = hasViews.internalFindViewById(R.id.root);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        leads = hasViews.internalFindViewById(R.id.leads);
        // Each setContentView call reaches this point, so init() runs again after every layout
        // change.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed here and handed to onBackPressOption; any other menu item goes
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so that no broadcast reaches internetChanged on a
        // destroyed activity.
        unregisterReceiver(internetChangedReceiver_);
        super.onDestroy();
    }

    /**
     * Builds the Intent for InvalidLeadsActivity_, launching through the fragment when one was
     * given, otherwise through the Activity or a plain Context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<InvalidLeadsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InvalidLeadsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InvalidLeadsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A Context that is not an Activity cannot get a result back, so requestCode
                    // is ignored on this path.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
