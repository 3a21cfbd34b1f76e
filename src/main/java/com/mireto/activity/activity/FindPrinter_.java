/*
 * Subclass that supplies FindPrinter's wiring. During onCreate it swaps in its own view notifier,
 * fills pref and yellow, and sets the layout. Setting the layout fires onViewChanged, which binds
 * the views and click handlers and then calls init. It also moves success onto the UI thread and
 * searchForBTDevices onto a background executor. It routes settings results back to the retry
 * methods and offers an intent builder for launching the screen.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindPrinter_ extends FindPrinter
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the listener registration in init_ is
        // attached to it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. It still reaches onViewChanged, because
        // setContentView notifies onViewChangedNotifier_ directly, so init runs before onCreate
        // returns.
        setContentView(R.layout.discovery_results);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved once and stored in the inherited field.
        yellow = ContextCompat.getColor(this, R.color.yellow);
    }

    /**
     * Each setContentView overload fires onViewChanged again after the new content is in place.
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

    public static FindPrinter_.IntentBuilder_ intent(Context context) {
        return new FindPrinter_.IntentBuilder_(context);
    }

    public static FindPrinter_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FindPrinter_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks the id. Click listeners are attached only
        // to buttons that exist.
        loading_pbar = hasViews.internalFindViewById(R.id.loading_pbar);
        root = hasViews.internalFindViewById(R.id.root);
        printer_list = hasViews.internalFindViewById(R.id.printer_list);
        View view_cancel_btn = hasViews.internalFindViewById(R.id.cancel_btn);
        View view_close_txvw = hasViews.internalFindViewById(R.id.close_txvw);
        View view_select_btn = hasViews.internalFindViewById(R.id.select_btn);
        if (view_cancel_btn!= null) {
            view_cancel_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPrinter_.this.cancel_btn();
                }

            });
        }
        if (view_close_txvw!= null) {
            view_close_txvw.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPrinter_.this.close_txvw();
                }

            });
        }
        if (view_select_btn!= null) {
            view_select_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPrinter_.this.select_btn();
                }

            });
        }
        // Called last, so printer_list is already bound when init sets its adapter.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is ignored, so cancelling also retries.
            case REQUEST_CHECK_SETTINGS:
                onCheckSettings();
                break;
            case REQUEST_SETTING_NETWORK:
                onNetworkSettings();
                break;
            default:
                break;
        }
    }

    @Override
    void success() {
        // Posts to the UI thread with an empty id and no delay, so the snackbar and finish run
        // there even when called from the connect thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FindPrinter_.super.success();
            }

        }, 0L);
    }

    @Override
    void searchForBTDevices() {
        // Empty id, zero delay and empty serial key, so the task is not tied to a named queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FindPrinter_.super.searchForBTDevices();
                } catch (Throwable e) {
                    // Hands any failure to the thread's default uncaught-exception handler instead
                    // of dropping it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FindPrinter_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FindPrinter_.class);
        }

        /**
         * Starts from the fragment's activity and keeps the fragment, so results return to the
         * fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FindPrinter_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result directly. An Activity context uses ActivityCompat with
         * lastOptions. Any other context falls back to a plain startActivity, and no result is
         * delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
