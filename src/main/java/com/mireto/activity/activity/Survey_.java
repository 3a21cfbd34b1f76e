/*
 * Concrete Survey activity that is started and wired up. onCreate creates the preference and DB
 * helpers, reads the lead id from the intent and then runs Survey's onCreate. setContentView then
 * calls onViewChanged, which binds the views, attaches the Done click handler and calls init.
 * IntentBuilder_ builds the starting intent with the id under LEAD_ID and can start it for a
 * result from a fragment or a context.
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
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Survey_ extends Survey
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static final String ID_EXTRA = "LEAD_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is installed so that the registration in init_ reaches it;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; it calls onViewChanged and so init, which needs every field
        // set in init_.
        setContentView(R.layout.qualifiers);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        qualifierDB = QualifierDB_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        logsDB = LogsDB_.getInstance_(this);
        // The id must be read before init loads the lead from it.
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies listeners, so views are rebound whenever the content
     * changes.
     */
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

    public static Survey_.IntentBuilder_ intent(Context context) {
        return new Survey_.IntentBuilder_(context);
    }

    public static Survey_.IntentBuilder_ intent(Fragment fragment) {
        return new Survey_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the newly set layout; init() comes last because it uses them.
        pager = hasViews.internalFindViewById(R.id.pager);
        titleTextVW = hasViews.internalFindViewById(R.id.title_tw);
        subTitleText = hasViews.internalFindViewById(R.id.subtitle_tw);
        badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        circleIndicator = hasViews.internalFindViewById(R.id.indicator);
        done_btn = hasViews.internalFindViewById(R.id.done_btn);
        if (done_btn!= null) {
            done_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Survey_.this.done_btn();
                }

            }
            );
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up button calls onBackPressOption and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The id stays unchanged when there are no extras or LEAD_ID is missing; otherwise the value
     * is cast to Integer.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ID_EXTRA)) {
                id = ((Integer) extras_.getSerializable(ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Survey_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Survey_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Survey_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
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

        /**
         * Stores the lead id under LEAD_ID, the key injectExtras_ reads.
         */
        public Survey_.IntentBuilder_ id(Integer id) {
            return super.extra(ID_EXTRA, id);
        }

    }

}
