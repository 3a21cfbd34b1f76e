/*
 * Wires the gallery screen to its helpers, views, menu and the detail screen's result. onCreate
 * makes this instance's notifier current and fills in both preference fields, the request builder,
 * the grid adapter and the attachment DB. It then runs the parent's onCreate, restores the earlier
 * notifier and sets the layout. Setting the layout fires onViewChanged, which binds the toolbar,
 * root and grid and then calls init. The toolbar's up arrow and Export item are routed to parent
 * methods, and a result for REQUEST_DETAIL goes to onRequestDetail.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.adapter.GalleryAdapter_;
import com.mireto.activity.db.LeadAttachmentDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of Gallery that injects the adapter, the attachment DB and preferences, binds the
 * grid, puts an Export item in the toolbar that opens showExportDialog, and hands the detail
 * screen's result to onRequestDetail.
 */
public final class Gallery_
    extends Gallery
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
        // until the layout is set below.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers the view binding and init.
        setContentView(R.layout.gallery);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null for an id that is not in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Gallery.pref hides Base.pref, so each field gets its own instance.
        ((Base) this).pref = new CPref_(this);
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        galleryAdapter = GalleryAdapter_.getInstance_(this);
        attachmentDB = LeadAttachmentDB_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting content again binds the views again and runs init
        // again.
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

    public static Gallery_.IntentBuilder_ intent(Context context) {
        return new Gallery_.IntentBuilder_(context);
    }

    public static Gallery_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Gallery_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        root = hasViews.internalFindViewById(R.id.root);
        image_rv = hasViews.internalFindViewById(R.id.image_rv);
        // Comes after all three views are bound, so init can use them together with the injected
        // adapter and DB.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gallery, menu);
        // The menu is inflated before the parent's call, so the Export item sits with whatever the
        // parent adds.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true for the up arrow and for Export stops the parent's handling for those
        // items; unknown ids fall through to it.
        if (itemId == android.R.id.home) {
            onBackPressOption();
            return true;
        } else {
            if (itemId == R.id.action_export) {
                showExportDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first; only REQUEST_DETAIL is handled here and other
        // request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DETAIL:
                {
                    // Both the result code and the returned intent are passed on, so
                    // onRequestDetail decides what a cancel or a null intent means.
                    onRequestDetail(resultCode, data);
                    break;
                }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Gallery_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Gallery_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context here, so the fragment has to be attached when
            // the builder is made.
            super(fragment.getActivity(), Gallery_.class);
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
