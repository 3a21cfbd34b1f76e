/*
 * Builds the runnable slide-show activity on top of AppInstructions. onCreate injects the
 * preferences and params builder and registers itself with its own notifier while the superclass
 * runs, then sets app_instructions as the layout. That triggers onViewChanged, which binds the
 * toolbar, circleIndicator and pager, wires the skipMenu click to skipMenu() and calls init. The
 * nested IntentBuilder_ launches it from a context or a support fragment.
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
 * Binds the first-run slide show.
 */
public final class AppInstructions_
    extends AppInstructions
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register this listener on the notifier that setContentView later
        // fires, without touching whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.app_instructions);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so these fields are already set when the
        // superclass's onCreate code executes.
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
    }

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

    public static AppInstructions_.IntentBuilder_ intent(Context context) {
        return new AppInstructions_.IntentBuilder_(context);
    }

    public static AppInstructions_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AppInstructions_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        circleIndicator = hasViews.internalFindViewById(R.id.circleIndicator);
        pager = hasViews.internalFindViewById(R.id.pager);
        View view_skipMenu = hasViews.internalFindViewById(R.id.skipMenu);
        // The click handler is attached only if the layout contains a skipMenu view; otherwise no
        // skip action exists.
        if (view_skipMenu != null) {
            view_skipMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    skipMenu();
                }
            });
        }
        // init runs after all three views and the click are bound; a repeated setContentView call
        // would bind and run it again.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to onBackPressOption only when the superclass did not already consume
        // the item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return false;
    }

    /**
     * Extends the library builder, which holds the intent and lastOptions used below.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppInstructions_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppInstructions_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment should be attached when
            // this builder is made.
            super(fragment.getActivity(), AppInstructions_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-activity context has no result channel, so it only starts the activity and the
            // request code is dropped.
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
