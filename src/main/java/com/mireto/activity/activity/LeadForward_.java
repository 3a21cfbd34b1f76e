/*
 * Subclass of LeadForward that supplies its dependencies and views through the AndroidAnnotations
 * runtime. onCreate fills the preference, request-builder and database fields before the base
 * onCreate runs, then sets the lead_forward layout. Each setContentView call notifies
 * onViewChanged, which looks up the views, attaches the add, done and list-item listeners, and
 * finally calls init(). Callers start this screen through IntentBuilder_, from either a Context or
 * a Fragment.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.db.ForwardLeadDB_;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeadForward_ extends LeadForward
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_. It must be the current notifier while init_
     * runs, so that registerOnViewChangedListener attaches this activity to it and not to another
     * instance's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order matters here. The notifier swap comes first, and init_ runs before super.onCreate so
     * the injected fields exist when the base onCreate uses them. The previous notifier is
     * restored before setContentView, whose override fires onViewChanged on this instance's
     * notifier.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.lead_forward);
    }

    /**
     * Lets onViewChanged resolve views through the HasViews interface; it returns null when the id
     * is not in the current layout.
     */
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The preference wrapper is built new for this activity, while the request builder and
     * database come from their getInstance_ factories.
     */
    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        forwardLeadDB = ForwardLeadDB_.getInstance_(this);
    }

    /**
     * All three setContentView overloads notify after the layout is set, so the views are bound
     * again whenever the content changes.
     */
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * View lookups may return null, so each listener is attached only when its view exists. init()
     * runs last so it sees every bound field.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        subject_ed = hasViews.internalFindViewById(R.id.subject_ed);
        email_ed = hasViews.internalFindViewById(R.id.email_ed);
        email_lv = hasViews.internalFindViewById(R.id.email_lv);
        root = hasViews.internalFindViewById(R.id.root);
        View view_add_btn = hasViews.internalFindViewById(R.id.add_btn);
        View view_done_btn = hasViews.internalFindViewById(R.id.done_btn);
        if (view_add_btn != null)
            view_add_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    add_btn();
                }

            }
);
        if (view_done_btn != null)
            view_done_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    done_btn();
                }

            }
);
        if (email_lv != null)
            email_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list adapter must hold ForwardLead items, since each clicked item is
                    // cast to that type.
                    ItemClicked((ForwardLead)parent.getAdapter().getItem(position));
                }

            }
);
        init();
    }

    /**
     * The toolbar home arrow is consumed here and routed to onBackPressOption; other items fall
     * through to the base handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        /**
         * A Fragment source gets the result in the fragment, and an Activity context starts for
         * result with the stored options. Any other Context starts the activity plainly, so
         * requestCode is dropped and no result comes back.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, requestCode);
            else if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
                context.startActivity(intent);
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context) {
            super(context, LeadForward_.class);
        }

        /**
         * Uses the fragment's host activity as the context, so the fragment should be attached
         * when this runs.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LeadForward_.class);
            fragmentSupport_ = fragment;
        }
    }

}
