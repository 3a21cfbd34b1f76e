/*
 * Wires Scan into the fragment lifecycle. onCreate creates the preferences, LeadDB and
 * ParamsBuilder and registers for view callbacks, and onCreateView inflates the scan layout.
 * onViewCreated calls onViewChanged to bind the camera view and root, so camView exists by the
 * time Scan's onResume starts the camera. onDestroyView clears both references.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Scan_
    extends Scan
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ registers, so the
        // fragment listens to onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scan layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.scan, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        camView = null;
        root = null;
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        leadDB = LeadDB_.getInstance_(getActivity());
        paramsBuilder = ParamsBuilder_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Scan_.FragmentBuilder_ builder() {
        return new Scan_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Only the two views are bound, and no init step follows; scanning starts from onResume
        // instead.
        camView = ((ZBarScannerView) hasViews.internalFindViewById(R.id.camView));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<Scan_.FragmentBuilder_, Scan>
    {


        /**
         * Returns the subclass so the view and dependency wiring is present, with the builder's
         * arguments attached.
         */
        public Scan build() {
            Scan_ fragment_ = new Scan_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
