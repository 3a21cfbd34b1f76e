/*
 * Makes the web-page screen runnable. onCreate injects preferences, the params builder and the
 * account DB, copies the URL and screen title extras into fields, then sets the browser layout.
 * The layout notification binds toolbar, progressBar, refreshLayout and webView and calls init, so
 * init sees the extras already copied. setIntent copies the extras again from a new intent.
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
import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the in-app web page for the URL and title its caller sends.
 */
public final class Browser_
    extends Browser
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; a caller starting this screen puts the address under URL
     * and the title under screenTitle.
     */
    public static final String URL_EXTRA = "URL";
    public static final String SCREENTITLE_EXTRA = "screenTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ reads the extras before super.onCreate, so url and screenTitle are set well before
        // init runs from setContentView.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.browser);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        accountDB = AccountDB_.getInstance_(this);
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

    public static Browser_.IntentBuilder_ intent(Context context) {
        return new Browser_.IntentBuilder_(context);
    }

    public static Browser_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Browser_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent with no extras leaves url and screenTitle at their current values.
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                // A missing key leaves the field untouched; a value under the key that is not a
                // String throws ClassCastException at this cast.
                url = ((String) extras_.get(URL_EXTRA));
            }
            if (extras_.containsKey(SCREENTITLE_EXTRA)) {
                screenTitle = ((String) extras_.get(SCREENTITLE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // After the new intent replaces the old one the fields are refreshed, but views are not
        // rebound and init is not called from here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        refreshLayout = hasViews.internalFindViewById(R.id.refreshLayout);
        webView = hasViews.internalFindViewById(R.id.webView);
        // All four views are assigned before init, which can then use them together with the
        // injected url and screenTitle.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to the superclass first. An up item it declines triggers
        // onBackPressOption, and anything else returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return false;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Browser_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Browser_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), Browser_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment starts route the result to the fragment, and activity contexts go through
            // ActivityCompat with lastOptions. Plain contexts start without a result.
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


    }

}
