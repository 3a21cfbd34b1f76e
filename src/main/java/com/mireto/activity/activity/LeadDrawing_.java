/*
 * Wires the lead-drawing list screen to its helpers, views and the details screen's result.
 * onCreate makes this instance's notifier current and fills in both preference fields, the request
 * builder, the list adapter and the lead DB. It then runs the parent's onCreate, restores the
 * earlier notifier and sets the layout. Setting the layout fires onViewChanged, which binds the
 * list, root and toolbar, hooks up the draw and clear buttons and then calls init. When the
 * details screen returns for REQUEST_LEAD_DRAW_DETAILS, leadDetails runs.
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
import com.mireto.activity.adapter.LeadDrawingAdapter_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LeadDrawing that injects the adapter, the lead DB and preferences, binds the list
 * and the draw and clear buttons, calls init, and hands the details screen's result to
 * leadDetails.
 */
public final class LeadDrawing_
    extends LeadDrawing
    implements HasViews, OnViewChangedListener
{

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
        // The helpers are already set when the parent's onCreate runs, but the views are not bound
        // yet.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers the view binding and init.
        setContentView(R.layout.lead_drawing);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null for an id that is not in the current layout, which is why both buttons are
        // checked before use.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // LeadDrawing.pref hides Base.pref, so each field gets its own instance.
        ((Base) this).pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadDrawingAdapter = LeadDrawingAdapter_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting content again binds the views and button handlers
        // again and runs init again.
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

    public static LeadDrawing_.IntentBuilder_ intent(Context context) {
        return new LeadDrawing_.IntentBuilder_(context);
    }

    public static LeadDrawing_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LeadDrawing_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        random_lead_rv = hasViews.internalFindViewById(R.id.random_lead_rv);
        root = hasViews.internalFindViewById(R.id.root);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_new_draw_btn = hasViews.internalFindViewById(R.id.new_draw_btn);
        View view_clear_btn = hasViews.internalFindViewById(R.id.clear_btn);
        // A layout without one of the buttons leaves that action unwired instead of failing.
        if (view_new_draw_btn != null) {
            view_new_draw_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new_draw();
                }
            });
        }
        if (view_clear_btn != null) {
            view_clear_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clear_btn();
                }
            });
        }
        // Comes after the views and buttons are wired, so init can fill the list through the
        // injected adapter and DB.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first; only REQUEST_LEAD_DRAW_DETAILS is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LEAD_DRAW_DETAILS:
                {
                    // Runs for any result code, a cancel included, and the returned intent is not
                    // passed on.
                    leadDetails();
                    break;
                }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LeadDrawing_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LeadDrawing_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context here, so the fragment has to be attached when
            // the builder is made.
            super(fragment.getActivity(), LeadDrawing_.class);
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

    }

}
