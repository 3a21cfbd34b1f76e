package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.widgets.BadgeView;

import eu.livotov.labs.android.camview.ScannerLiveView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity to start in place of LeadScanner. It injects pref, leadDB, paramsBuilder, leadProcessor
 * and logsDB and binds views before LeadScanner.init() runs.
 */
public final class LeadScanner_ extends LeadScanner
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeadScanner_() {
    }

    public void onCreate(Bundle bundle) {
        // Swaps in this activity's notifier so init_ registers the listener here. The previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the beans and pref exist when the parent's onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // setContentView notifies onViewChangedNotifier_ itself, so onViewChanged still fires
        // after the notifier swap is undone.
        setContentView(R.layout.lead_scanner);
    }

    public <T extends View> T internalFindViewById(int i) {
        return findViewById(i);
    }

    private void init_(Bundle bundle) {
        pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadProcessor = LeadProcessor_.getInstance_(this);
        logsDB = LogsDB_.getInstance_(this);
    }

    /**
     * Every overload notifies, so replacing the layout rebinds views and click handlers.
     */
    public void setContentView(int i) {
        super.setContentView(i);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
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

    public void onViewChanged(HasViews hasviews) {
        rapid_tw = (TextView)hasviews.internalFindViewById(R.id.rapid_tw);
        badge_tw = (TextView)hasviews.internalFindViewById(R.id.badge_tw);
        root = (RelativeLayout)hasviews.internalFindViewById(R.id.root);
        btn = (Button)hasviews.internalFindViewById(R.id.btn);
        badgeView = (BadgeView)hasviews.internalFindViewById(R.id.badgeView);
        camView = (ScannerLiveView)hasviews.internalFindViewById(R.id.camView);
        View view = hasviews.internalFindViewById(R.id.submit_btn);
        View view1 = hasviews.internalFindViewById(R.id.rapid);
        // Only views present in the layout get click handlers.
        if (btn != null)
            btn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view2) {
                    btn();
                }

            }
);
        if (view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view2) {
                    submit_btn();
                }

            }
);
        if (view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view2) {
                    rapid();
                }

            }
);
        // Runs last because init() reads rapid_tw, btn and badgeView, which must already be bound.
        init();
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag;
        // The up arrow goes to onBackPressOption and the event is consumed.
        if(menuitem.getItemId() == android.R.id.home) {
            onBackPressOption();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }



    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public PostActivityStarter startForResult(int i) {
            // A fragment takes priority so the result returns to it. A non-activity context falls
            // back to startActivity, so no result arrives.
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, i);
            else if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent);
            PostActivityStarter postactivitystarter = new PostActivityStarter(context);
            return postactivitystarter;
        }

        public IntentBuilder_(Context context) {
            super(context, com.mireto.activity.activity.LeadScanner_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because getActivity() returns null otherwise.
            super(fragment.getActivity(), com.mireto.activity.activity.LeadScanner_.class);
            fragmentSupport_ = fragment;
        }
    }

}
