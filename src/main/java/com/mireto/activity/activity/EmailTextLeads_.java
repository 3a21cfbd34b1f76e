/*
 * Makes the e-mail and text leads screen runnable. onCreate injects the preferences and params
 * builder with this activity registered on its own notifier, runs the superclass, then sets
 * email_text_leads as the layout. That call fires the notifier, whose callback does the binding
 * and init described on the class. IntentBuilder_ starts the screen from a context or a support
 * fragment.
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
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EmailTextLeads that binds the toolbar and the tabs, then calls init, which puts the
 * e-mail or text fragment into R.id.container.
 */
public final class EmailTextLeads_
    extends EmailTextLeads
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, init_ registers the activity with it; the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the fields injected in init_ already exist when init runs.
        setContentView(R.layout.email_text_leads);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set means each setContentView call rebinds toolbar and
        // sliding_tabs and runs init again.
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

    public static EmailTextLeads_.IntentBuilder_ intent(Context context) {
        return new EmailTextLeads_.IntentBuilder_(context);
    }

    public static EmailTextLeads_.IntentBuilder_ intent(Fragment supportFragment) {
        return new EmailTextLeads_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        sliding_tabs = hasViews.internalFindViewById(R.id.sliding_tabs);
        // init runs only after both views are assigned; a layout without one of the ids leaves
        // that field null.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home always ends in onBackPressOption and returns true; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EmailTextLeads_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EmailTextLeads_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context; keeping the fragment lets
            // startForResult route results to it.
            super(fragment.getActivity(), EmailTextLeads_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Without a fragment, an activity context starts with lastOptions through
            // ActivityCompat. A plain context starts the screen with no result, ignoring
            // requestCode.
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
