package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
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

/**
 * Activity to start in place of LeadForward. It injects pref and the beans, binds views and wires
 * clicks, and only then runs LeadForward.init().
 */
public final class LeadForward_ extends LeadForward
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeadForward_() {
    }

    public void onCreate(Bundle bundle) {
        // Swaps in this activity's notifier so the listener registered in init_ attaches here. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so pref, paramsBuilder and forwardLeadDB are already set when
        // the parent's onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Inflating after the notifier is restored still works: setContentView notifies
        // onViewChangedNotifier_ directly, which calls onViewChanged.
        setContentView(R.layout.lead_forward);
    }

    public <T extends View> T internalFindViewById(int i) {
        return findViewById(i);
    }

    private void init_(Bundle bundle) {
        pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        forwardLeadDB = ForwardLeadDB_.getInstance_(this);
    }

    /**
     * Every setContentView overload notifies, so views and listeners are rebound whenever the
     * layout is replaced.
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
        toolbar = (Toolbar)hasviews.internalFindViewById(R.id.toolbar);
        subject_ed = (EditText)hasviews.internalFindViewById(R.id.subject_ed);
        email_ed = (EditText)hasviews.internalFindViewById(R.id.email_ed);
        email_lv = (ListView)hasviews.internalFindViewById(R.id.email_lv);
        root = (LinearLayout)hasviews.internalFindViewById(R.id.root);
        View view = hasviews.internalFindViewById(R.id.add_btn);
        View view1 = hasviews.internalFindViewById(R.id.done_btn);
        // A view missing from the layout gets no listener instead of throwing.
        if (view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view2) {
                    add_btn();
                }

            }
);
        if (view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view2) {
                    done_btn();
                }

            }
);
        if (email_lv != null)
            email_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> adapterview, View view2, int i, long l) {
                    // The list adapter must hold ForwardLead items, or this cast throws
                    // ClassCastException.
                    ItemClicked((ForwardLead)adapterview.getAdapter().getItem(i));
                }

            }
);
        // Called last so init() sees every bound view and listener.
        init();
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag;
        // The toolbar's up arrow goes to onBackPressOption and the event is consumed.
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
            // A fragment takes priority so the result returns to its onActivityResult. A
            // non-activity context can only start the activity, so no result arrives and the
            // request code is dropped.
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
            super(context, com.mireto.activity.activity.LeadForward_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because getActivity() returns null otherwise.
            super(fragment.getActivity(), com.mireto.activity.activity.LeadForward_.class);
            fragmentSupport_ = fragment;
        }
    }

}
