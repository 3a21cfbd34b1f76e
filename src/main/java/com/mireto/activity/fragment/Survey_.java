/*
 * Binds the survey fragment to R.layout.qualifier and feeds it its question. onCreate reads the
 * serialized qualifier from the fragment arguments and registers this fragment with its own
 * view-change notifier. onViewCreated then fires it, so onViewChanged looks up the views, hooks
 * the close icon and the text watcher, and calls init for the error banner. The builder's
 * qualifier method stores the question under QUALIFIER_ARG for that later read.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireto.activity.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Survey_
        extends Survey
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's qualifier method and injectFragmentArguments_.
     */
    public final static String QUALIFIER_ARG = "QUALIFIER";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register on onViewChangedNotifier_; restoring the previous notifier
        // afterwards leaves other fragments unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read here, so qualifier is already set when super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.qualifier, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only views are dropped; the question and adapters are kept, so the next view shows the
        // same answer state.
        super.onDestroyView();
        contentView_ = null;
        title_tw = null;
        qualifier_ed = null;
        item_container = null;
        errorView = null;
        txtWarning = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title_tw = ((TextView) hasViews.internalFindViewById(R.id.title_tw));
        qualifier_ed = ((EditText) hasViews.internalFindViewById(R.id.qualifier_ed));
        item_container = ((LinearLayout) hasViews.internalFindViewById(R.id.item_container));
        errorView = ((RelativeLayout) hasViews.internalFindViewById(R.id.errorView));
        txtWarning = ((TextView) hasViews.internalFindViewById(R.id.txtWarning));
        View view_ciClose = hasViews.internalFindViewById(R.id.ciClose);
        if (view_ciClose != null) {
            view_ciClose.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ciClose();
                }

            });
        }
        // The watcher forwards each change along with the edited view; qualifierChanged then
        // writes the text onto the other answer.
        TextView view_qualifier_ed = ((TextView) hasViews.internalFindViewById(R.id.qualifier_ed));
        if (view_qualifier_ed != null) {
            view_qualifier_ed.addTextChangedListener(new TextWatcher() {


                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    qualifierChanged(s, view_qualifier_ed, before, start, count);
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                public void afterTextChanged(Editable arg0) {
                }

            });
        }
        // init runs once the listeners are attached; the answer rows come later, from onResume,
        // which follows onViewCreated.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves qualifier as it was, null on a fresh fragment.
            if (args.containsKey(QUALIFIER_ARG)) {
                qualifier = ((com.mireto.activity.model.Qualifier) args.getSerializable(QUALIFIER_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, Survey>
    {


        @Override
        public Survey build() {
            Survey_ fragment_ = new Survey_();
            // args is the bundle that the builder's qualifier method filled.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ qualifier(com.mireto.activity.model.Qualifier qualifier) {
            args.putSerializable(QUALIFIER_ARG, qualifier);
            return this;
        }

    }

}
