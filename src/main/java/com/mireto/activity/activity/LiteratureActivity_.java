/*
 * Wires the literature picker for one lead. onCreate makes this instance's notifier current and
 * fills in preferences and the request builder. It also fills in the literature and sync
 * processors, both DBs, the adapter and the lead id taken from the LEAD_ID extra. It then runs the
 * parent's onCreate, restores the earlier notifier and sets the layout. Setting the layout fires
 * onViewChanged, which binds the list, the select-all box and the toolbar, hooks up the done
 * button and then calls init. The nested builder makes the intent that carries the lead id.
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
import com.mireto.activity.adapter.LiteratureAdapter_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LiteratureProcessor_;
import com.mireto.activity.processor.SyncProcessor_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LiteratureActivity that injects the lead id, the processors, DBs and adapter, binds
 * the list, the select-all box and the done button, then calls init.
 */
public final class LiteratureActivity_
    extends LiteratureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match the key LeadItem puts the lead's id under.
     */
    public final static String LEAD_ID_EXTRA = "LEAD_ID";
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
        // The helpers and lead id are already set when the parent's onCreate runs, but the views
        // are not bound yet.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers the view binding and init.
        setContentView(R.layout.literature);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null for an id that is not in the current layout, which is why the done button is
        // checked before use.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        literatureProcessor = LiteratureProcessor_.getInstance_(this);
        db = LiteratureDB_.getInstance_(this);
        adapter = LiteratureAdapter_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        syncProcessor = SyncProcessor_.getInstance_(this);
        // Comes after the helpers are set; the lead id is read here, well before init can use it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies, so setting content again binds the views again and runs init
        // again.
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

    public static LiteratureActivity_.IntentBuilder_ intent(Context context) {
        return new LiteratureActivity_.IntentBuilder_(context);
    }

    public static LiteratureActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LiteratureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = hasViews.internalFindViewById(R.id.root);
        literature_rw = hasViews.internalFindViewById(R.id.literature_rw);
        chkSelectAll = hasViews.internalFindViewById(R.id.chkSelectAll);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_done_btn = hasViews.internalFindViewById(R.id.done_btn);
        // A layout without R.id.done_btn leaves the done action unwired instead of failing.
        if (view_done_btn != null) {
            view_done_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    done_btn();
                }
            });
        }
        // Comes after the list, select-all box, toolbar and done button are wired, so init can use
        // all of them along with the lead id.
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
        // leadID keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LEAD_ID_EXTRA)) {
                // Read with getInt to match the primitive int that the builder's leadID method
                // puts in.
                leadID = extras_.getInt(LEAD_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The lead id is read again from the new intent, but nothing here binds the views again or
        // calls init again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LiteratureActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LiteratureActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context here, so the fragment has to be attached when
            // the builder is made.
            super(fragment.getActivity(), LiteratureActivity_.class);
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

        public LiteratureActivity_.IntentBuilder_ leadID(int leadID) {
            // Stored as a primitive int under LEAD_ID_EXTRA, so injectExtras_ reads it back with
            // getInt.
            return super.extra(LEAD_ID_EXTRA, leadID);
        }

    }

}
