/*
 * Starts the template screen with its dependencies in place. onCreate injects both preference
 * fields, the params builder and the template DB while this activity is registered on its own
 * notifier, runs the superclass, then sets email_template as the layout. That layout notification
 * runs onViewChanged, where the views are bound before init. The up button is handled before the
 * superclass sees menu items.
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
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EmailTemplate that injects the template DB and preferences, binds the subject and
 * body fields and the save button, then calls init.
 */
public final class EmailTemplate_
    extends EmailTemplate
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap confines the listener registration in init_ to this activity's
        // notifier and restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.email_template);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Plain findViewById; the generic return lets onViewChanged assign fields without casts.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // EmailTemplate.pref hides Base.pref, so each field gets its own instance.
        ((Base) this).pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        // All injection, including emailTemplateDB, finishes before super.onCreate and before init
        // runs.
        emailTemplateDB = EmailTemplateDB_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content setter notifies after the views exist, so a second setContentView call
        // would bind again and run init again.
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

    public static EmailTemplate_.IntentBuilder_ intent(Context context) {
        return new EmailTemplate_.IntentBuilder_(context);
    }

    public static EmailTemplate_.IntentBuilder_ intent(Fragment supportFragment) {
        return new EmailTemplate_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        body_ed = hasViews.internalFindViewById(R.id.body_ed);
        subject_ed = hasViews.internalFindViewById(R.id.subject_ed);
        View view_save_btn = hasViews.internalFindViewById(R.id.save_btn);
        // save_btn() is wired only if the layout has a save_btn view.
        if (view_save_btn != null) {
            view_save_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    save_btn();
                }
            });
        }
        // init runs with toolbar, body_ed and subject_ed already assigned, or null where the
        // layout lacks that id.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is always consumed here with onBackPressOption; the superclass only sees
        // other items.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EmailTemplate_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EmailTemplate_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as context, and the fragment is kept so results
            // return to it.
            super(fragment.getActivity(), EmailTemplate_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // If no fragment was given, an activity context starts with lastOptions through
            // ActivityCompat. A plain context just starts the screen without a result.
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
