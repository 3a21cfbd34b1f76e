/*
 * Wires the screen that shows one drawn lead. onCreate makes this instance's notifier current,
 * fills in preferences, the request builder and the INDEX extra, and runs the parent's onCreate.
 * It then restores the earlier notifier and sets the layout. Setting the layout fires
 * onViewChanged, which binds the toolbar and then calls init, so init already has the index and
 * the toolbar. The nested builder makes the intent that opens this screen for a given row.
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
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LeadDrawingDetailsActivity that injects the "INDEX" extra, binds the toolbar and
 * calls init, which puts the lead's LeadDetail fragment into R.id.container.
 */
public final class LeadDrawingDetailsActivity_
    extends LeadDrawingDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match the key LeadDrawing puts the tapped row under.
     */
    public final static String INDEX_EXTRA = "INDEX";
    /**
     * This notifier belongs to this instance only; every setContentView overload fires it, and
     * that is what leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the register call inside init_ attaches this activity to
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The index is already injected when the parent's onCreate runs, but the toolbar is not
        // bound yet.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers the view binding and init; the layout has to provide
        // R.id.container for init's fragment.
        setContentView(R.layout.lead_drawing_details);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null for an id that is not in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting content again runs init again.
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

    public static LeadDrawingDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new LeadDrawingDetailsActivity_.IntentBuilder_(context);
    }

    public static LeadDrawingDetailsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LeadDrawingDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // Comes after the toolbar is bound, so init can set up the toolbar and use the injected
        // index.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the toolbar's up arrow by routing it to onBackPressOption; every other item
        // goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // getExtras gives null for an intent with no extras at all; then, as with a missing key,
        // index keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INDEX_EXTRA)) {
                // The value is read with getSerializable and cast to Integer, which matches the
                // boxed Integer the builder's index method puts in.
                index = ((Integer) extras_.getSerializable(INDEX_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The index is read again from the new intent, but init is not run again here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LeadDrawingDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LeadDrawingDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context here, so the fragment has to be attached when
            // the builder is made.
            super(fragment.getActivity(), LeadDrawingDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started through the fragment so that the result comes back to that fragment's
            // onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so the request
                    // code is dropped and the screen is just started.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public LeadDrawingDetailsActivity_.IntentBuilder_ index(Integer index) {
            return super.extra(INDEX_EXTRA, index);
        }

    }

}
