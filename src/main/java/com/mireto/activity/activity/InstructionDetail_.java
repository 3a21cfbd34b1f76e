/*
 * Prepares the help-page screen before its parent builds it. onCreate makes this instance's
 * notifier current and fills in both preference fields, the request builder and the TYPE extra. It
 * then runs the parent's onCreate, which sets the content view and so fires onViewChanged while
 * this notifier is still attached. onViewChanged only binds root and toolbar and calls no init.
 * The nested builder makes the intent that carries the topic string.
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
 * Subclass of InstructionDetail that injects the "TYPE" extra and preferences before
 * InstructionDetail.onCreate picks the help page. That setContentView binds root and toolbar, so
 * no layout is set here.
 */
public final class InstructionDetail_
    extends InstructionDetail
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match the key Instructions puts the topic under.
     */
    public final static String TYPE_EXTRA = "TYPE";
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
        // type must be injected before super.onCreate, which chooses the layout from it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // By this point the parent has already set the content, so root and toolbar are bound.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null for an id that is not in the layout the parent chose.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // InstructionDetail.pref hides Base.pref, so each field gets its own instance.
        ((Base) this).pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any later content change binds root and toolbar again.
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

    public static InstructionDetail_.IntentBuilder_ intent(Context context) {
        return new InstructionDetail_.IntentBuilder_(context);
    }

    public static InstructionDetail_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InstructionDetail_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = hasViews.internalFindViewById(R.id.root);
        // Either field stays null if the chosen layout has no view with that id.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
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
        // type keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getString(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The help page chosen in onCreate is not redone.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InstructionDetail_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InstructionDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context here, so the fragment has to be attached when
            // the builder is made.
            super(fragment.getActivity(), InstructionDetail_.class);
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

        public InstructionDetail_.IntentBuilder_ type(String type) {
            // Stored as a string under TYPE_EXTRA and read back with getString in injectExtras_.
            return super.extra(TYPE_EXTRA, type);
        }

    }

}
