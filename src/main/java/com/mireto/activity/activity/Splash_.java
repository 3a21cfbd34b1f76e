/*
 * Subclass of Splash that injects preferences, the request builder and the licence table, sets the
 * splash layout and binds its root before calling init. A return from the permission settings
 * screen is passed to onAppSetting; other results are ignored here. IntentBuilder_ starts the
 * screen from an activity, fragment or other context.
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
import com.mireto.activity.db.LicenseDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Launcher screen: injects the licence table and binds the splash layout.
 */
public final class Splash_
    extends Splash
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs under this activity's notifier and before super.onCreate, so pref,
        // paramsBuilder and licenseDB are set when Splash's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged through the override below; before this the root
        // field is still null.
        setContentView(R.layout.splash);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        licenseDB = LicenseDB_.getInstance_(this);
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

    public static Splash_.IntentBuilder_ intent(Context context) {
        return new Splash_.IntentBuilder_(context);
    }

    public static Splash_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Splash_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The root is looked up under l_root, not root; init follows so it sees the bound view.
        root = hasViews.internalFindViewById(R.id.l_root);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        // Home goes to onBackPressOption; any other item not handled by the superclass returns
        // false.
        if (itemId_ == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; only REQUEST_PERMISSION_SETTING then reaches
        // onAppSetting, which receives neither resultCode nor data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                onAppSetting();
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Splash_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        /**
         * A plain context is enough to start the screen; fragmentSupport_ stays null in this case.
         */
        public IntentBuilder_(Context context) {
            super(context, Splash_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Splash_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the request is started through it so its onActivityResult gets the
            // answer; with a plain non-activity context requestCode is lost.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context that started the screen.
            return new PostActivityStarter(context);
        }


    }

}
