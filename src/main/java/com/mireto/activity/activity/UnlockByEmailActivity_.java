/*
 * Subclass that wires the unlock-code screen. onCreate first runs init_, which builds the
 * preferences, gets a ParamsBuilder and copies the intent extras into fields. It then inflates
 * unlock_by_email, and that inflation triggers onViewChanged, which looks up the views, hooks the
 * submit button and calls init. Extras are read again whenever setIntent is called. The nested
 * IntentBuilder_ starts this activity from a Context or from a support Fragment. The order of
 * calls matters: this activity's notifier must be current while init_ registers the listener, and
 * the views exist only after setContentView.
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
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the unlock-code screen with what UnlockAccountActivity sends it.
 */
public final class UnlockByEmailActivity_
    extends UnlockByEmailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ reads each field under one of these keys, so a starter must put its values
     * under the same strings.
     */
    public static final String EMAIL_EXTRA = "email";
    public static final String NAME_EXTRA = "name";
    public static final String UNAME_EXTRA = "uname";
    public static final String PASS_EXTRA = "pass";
    public static final String CALLBACKURL_EXTRA = "callbackUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the
        // registerOnViewChangedListener call in init_ attaches this activity to it; the previous
        // notifier comes back at 42.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so pref, paramsBuilder and the extra fields are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the setContentView override, whose notifyViewChanged call runs
        // onViewChanged; views are bound and init is called only from this point on.
        setContentView(R.layout.unlock_by_email);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The notifier's listeners look up views through this method, so lookups search this
        // activity's content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so setting content again binds the view fields
        // again and calls init again.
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

    public static UnlockByEmailActivity_.IntentBuilder_ intent(Context context) {
        return new UnlockByEmailActivity_.IntentBuilder_(context);
    }

    public static UnlockByEmailActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UnlockByEmailActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // With no extras at all the fields keep their values. Each key is read only if present, so
        // after setIntent with only "email", name, uname, pass and callbackUrl stay as they were.
        // A value that is not a String fails the cast with ClassCastException.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EMAIL_EXTRA)) {
                email = ((String) extras_.get(EMAIL_EXTRA));
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = ((String) extras_.get(NAME_EXTRA));
            }
            if (extras_.containsKey(UNAME_EXTRA)) {
                uname = ((String) extras_.get(UNAME_EXTRA));
            }
            if (extras_.containsKey(PASS_EXTRA)) {
                pass = ((String) extras_.get(PASS_EXTRA));
            }
            if (extras_.containsKey(CALLBACKURL_EXTRA)) {
                callbackUrl = ((String) extras_.get(CALLBACKURL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The intent is replaced first, so injectExtras_ reads the new intent's extras into the
        // fields.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        txtMessage3 = hasViews.internalFindViewById(R.id.txtMessage3);
        txtUnlockCode = hasViews.internalFindViewById(R.id.txtUnlockCode);
        txtClickHere = hasViews.internalFindViewById(R.id.txtClickHere);
        root = hasViews.internalFindViewById(R.id.root);
        edtRequestCode = hasViews.internalFindViewById(R.id.edtRequestCode);
        // A layout without btnSubmit leaves the button unwired instead of failing.
        View view_btnSubmit = hasViews.internalFindViewById(R.id.btnSubmit);
        if (view_btnSubmit != null) {
            view_btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    btnSubmit();
                }
            });
        }
        // Called last, so init sees every view field already bound.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's handling wins. Only the home item goes to onBackPressOption; any other item
        // returns false.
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UnlockByEmailActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; startForResult uses it to choose how to start.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UnlockByEmailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UnlockByEmailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The result goes to the fragment's own onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result, so it starts for a result with
                // lastOptions. Any other Context starts plainly, and requestCode is dropped.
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
