/*
 * Subclass of LeadScanner that fills its preference, bean and view fields through the
 * AndroidAnnotations runtime. onCreate sets the preference wrapper and the request builder, lead,
 * processor and log objects before the base onCreate, then sets the lead_scanner layout.
 * setContentView notifies onViewChanged, which binds the six views, attaches the click listeners
 * for btn, submit_btn and rapid, and calls init(). IntentBuilder_ starts the screen from a Context
 * or Fragment. Callers that want the scanned lead or the reload flag back should use
 * startForResult.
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
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeadScanner_ extends LeadScanner
    implements HasViews, OnViewChangedListener
{

    /**
     * Must be the current notifier while init_ runs, so the registration made there lands on this
     * instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs before super.onCreate, so the fields exist for the base onCreate. The old
     * notifier is restored before setContentView triggers view binding.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.lead_scanner);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The preference wrapper is created here for this activity; the four other dependencies come
     * from their getInstance_ factories.
     */
    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        leadProcessor = LeadProcessor_.getInstance_(this);
        logsDB = LogsDB_.getInstance_(this);
    }

    /**
     * Every overload notifies after the layout changes, so views are rebound each time.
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
     * btn is both a bound field and a click target. Listeners attach only to views found in the
     * layout. init() runs last, after the other fields are set, since it reads rapid_tw, btn and
     * badgeView.
     */
    public void onViewChanged(HasViews hasViews) {
        rapid_tw = hasViews.internalFindViewById(R.id.rapid_tw);
        badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
        root = hasViews.internalFindViewById(R.id.root);
        btn = hasViews.internalFindViewById(R.id.btn);
        badgeView = hasViews.internalFindViewById(R.id.badgeView);
        camView = hasViews.internalFindViewById(R.id.camView);
        View view_submit_btn = hasViews.internalFindViewById(R.id.submit_btn);
        View view_rapid = hasViews.internalFindViewById(R.id.rapid);
        if (btn != null)
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    btn();
                }

            }
);
        if (view_submit_btn != null)
            view_submit_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    submit_btn();
                }

            }
);
        if (view_rapid != null)
            view_rapid.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    rapid();
                }

            }
);
        init();
    }

    /**
     * The toolbar home arrow is consumed and routed to onBackPressOption; other items fall
     * through.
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
         * With a Context that is not an Activity, the screen starts without a result, so the LEAD
         * or LOAD_LIST extras never reach the caller.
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
            super(context, LeadScanner_.class);
        }

        /**
         * Takes the fragment's host activity as context, so the fragment should be attached; the
         * result then returns to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LeadScanner_.class);
            fragmentSupport_ = fragment;
        }
    }

}
