/*
 * Extends Instructions to supply its dependencies and bind its layout through AndroidAnnotations.
 * onCreate makes this activity's own notifier the current one while init_ creates the preference
 * wrapper and ParamsBuilder and registers this activity as a listener. It then restores the
 * previous notifier and inflates the layout. Each setContentView override fires the notifier,
 * which calls onViewChanged. That method finds the toolbar and nine text views, attaches a click
 * listener to each one that exists, and ends by calling init(). IntentBuilder_ starts this screen
 * from a Context or a support Fragment.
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

public final class Instructions_
    extends Instructions
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; all three setContentView overrides fire it directly, so it works
     * even after the static current notifier has been restored.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ adds listeners to whichever notifier is current, so
        // this swap must come before init_ or the listener would land on another screen's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers notifyViewChanged and therefore onViewChanged, so views and
        // click handlers are ready as soon as onCreate returns.
        setContentView(R.layout.instructions);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets the notifier look views up in this activity's content view during onViewChanged.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        // Must run while onViewChangedNotifier_ is current, which the ordering in onCreate
        // guarantees.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change re-runs onViewChanged, so swapping the layout
        // rebinds toolbar and listeners and calls init() again.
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

    /**
     * Usage: Instructions_.intent(ctx).start(); the builder targets this class, which carries the
     * injected setup.
     */
    public static Instructions_.IntentBuilder_ intent(Context context) {
        return new Instructions_.IntentBuilder_(context);
    }

    public static Instructions_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Instructions_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the current layout lacks that id, which is why every
        // listener below is guarded.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_license_tw = hasViews.internalFindViewById(R.id.license_tw);
        View view_lead_tw = hasViews.internalFindViewById(R.id.lead_tw);
        View view_email_tw = hasViews.internalFindViewById(R.id.email_tw);
        View view_live_tw = hasViews.internalFindViewById(R.id.live_tw);
        View view_rapid_tw = hasViews.internalFindViewById(R.id.rapid_tw);
        View view_lead_draw_tw = hasViews.internalFindViewById(R.id.lead_draw_tw);
        View view_qualifier_tw = hasViews.internalFindViewById(R.id.qualifier_tw);
        View view_survey_tw = hasViews.internalFindViewById(R.id.survey_tw);
        View view_logout_tw = hasViews.internalFindViewById(R.id.logout_tw);
        // A missing view is skipped silently instead of failing, and the same pattern repeats for
        // the other eight views.
        if (view_license_tw!= null) {
            view_license_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        license_tw();
                    }

                }
            );
        }
        if (view_lead_tw!= null) {
            view_lead_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        lead_tw();
                    }

                }
            );
        }
        if (view_email_tw!= null) {
            view_email_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        email_tw();
                    }

                }
            );
        }
        if (view_live_tw!= null) {
            view_live_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        live_tw();
                    }

                }
            );
        }
        if (view_rapid_tw!= null) {
            view_rapid_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        rapid_tw();
                    }

                }
            );
        }
        if (view_lead_draw_tw!= null) {
            view_lead_draw_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        lead_draw_tw();
                    }

                }
            );
        }
        if (view_qualifier_tw!= null) {
            view_qualifier_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        qualifier_tw();
                    }

                }
            );
        }
        if (view_survey_tw!= null) {
            view_survey_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        survey_tw();
                    }

                }
            );
        }
        if (view_logout_tw!= null) {
            view_logout_tw.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        logout_tw();
                    }

                }
            );
        }
        // Called last so init() can rely on toolbar and all click wiring already being in place.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; it is handled and consumed here,
        // and every other item falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the Intent for Instructions_ and chooses how to launch it depending on whether a
     * Fragment or a Context created it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<Instructions_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when non-null the result is routed back to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Instructions_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), Instructions_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launching through the fragment makes onActivityResult arrive in the fragment instead
            // of its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An Activity context can receive results, so requestCode and the stored
                    // launch options are passed through.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and a plain start is used.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
