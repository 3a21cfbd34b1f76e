/*
 * Binds the Register screen to its layout and services at runtime. onCreate makes this activity's
 * notifier current while init_ sets the preferences and params builder and registers the activity
 * as listener. It then runs super.onCreate, restores the previous notifier and inflates the
 * register layout. That inflation fires onViewChanged, which fills the six input fields, toolbar
 * and root, wires the cancel and create-account buttons and then calls init(). IntentBuilder_
 * starts the screen from a Context or a support Fragment.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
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

public final class Register_
    extends Register
    implements HasViews, OnViewChangedListener
{

    /**
     * Has this activity as its only registered listener; each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes the registration in init_ to this activity's notifier; the previous
        // notifier is restored after super.onCreate so later registrations are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fields such as first_name_ed stay null until this inflation triggers onViewChanged.
        setContentView(R.layout.register);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate so pref and paramsBuilder are set before the parent's onCreate
     * executes.
     */
    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after super inflates the layout, so each call rebinds the fields and reruns
        // init().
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

    public static Register_.IntentBuilder_ intent(Context context) {
        return new Register_.IntentBuilder_(context);
    }

    public static Register_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Register_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is left null when the layout lacks its id; Register reads these fields without
        // null checks.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        root = hasViews.internalFindViewById(R.id.root);
        first_name_ed = hasViews.internalFindViewById(R.id.first_name_ed);
        last_name_ed = hasViews.internalFindViewById(R.id.last_name_ed);
        phone_ed = hasViews.internalFindViewById(R.id.phone_ed);
        email_ed = hasViews.internalFindViewById(R.id.email_ed);
        password_ed = hasViews.internalFindViewById(R.id.password_ed);
        confirm_password_ed = hasViews.internalFindViewById(R.id.confirm_password_ed);
        View view_cancel_btn = hasViews.internalFindViewById(R.id.cancel_btn);
        View view_create_account_btn = hasViews.internalFindViewById(R.id.create_account_btn);
        // Buttons are not kept as fields, only used to attach handlers.
        if (view_cancel_btn != null) {
            view_cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancel_btn();
                }
            });
        }
        if (view_create_account_btn != null) {
            view_create_account_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    create_account_btn();
                }
            });
        }
        // Runs after every field and handler is bound, which init()'s toolbar setup requires.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar up arrow as a back press and returns true so super does not handle it
        // again.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Register_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Register_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, while the fragment is kept so it
            // receives the result.
            super(fragment.getActivity(), Register_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result; otherwise an Activity context starts for result with
            // lastOptions, and any other context starts without one, dropping requestCode.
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
