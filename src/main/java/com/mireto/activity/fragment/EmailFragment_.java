/*
 * Subclass of EmailFragment that sets its adapter, print util and two databases from the Activity
 * before the superclass onCreate runs, and binds its three views and two click handlers once the
 * view exists. onCreate installs this fragment's own notifier while init_ registers it as a
 * listener, onCreateView keeps the root that internalFindViewById searches, and onViewCreated
 * fires the notifier, which calls onViewChanged to do the lookups and then init(). onDestroyView
 * clears the root and the views, so lookups return null until the next onCreateView.
 */
package com.mireto.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.EmailAdapter_;
import com.mireto.activity.comp.PrintUtil_;
import com.mireto.activity.db.ForwardLeadDB_;
import com.mireto.activity.db.LeadDB_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views and clicks of EmailFragment on R.layout.fragment_email, supplies its adapter,
 * print util and databases, and routes the add-recipient result back to it.
 */
public final class EmailFragment_
        extends EmailFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own only while init_ runs, so
        // registerOnViewChangedListener lands on onViewChangedNotifier_; the previous notifier is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes before super.onCreate, so the injected fields are already set when
        // EmailFragment's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root, either before onCreateView or after onDestroyView, every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; R.layout.fragment_email is inflated only when
        // that is null, and it is not attached because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_email, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound views lets the destroyed hierarchy go, and later lookups
        // return null.
        contentView_ = null;
        layAdd = null;
        layEmail = null;
        email_rv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = EmailAdapter_.getInstance_(getActivity());
        printUtil = PrintUtil_.getInstance_(getActivity());
        leadDB = LeadDB_.getInstance_(getActivity());
        forwardLeadDB = ForwardLeadDB_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after the superclass has handled the view, and this is what
        // triggers onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves that field null.
        layAdd = ((LinearLayout) hasViews.internalFindViewById(R.id.layAdd));
        layEmail = ((LinearLayout) hasViews.internalFindViewById(R.id.layEmail));
        email_rv = ((RecyclerView) hasViews.internalFindViewById(R.id.email_rv));
        View view_add_btn = hasViews.internalFindViewById(R.id.add_btn);
        View view_sendEmail = hasViews.internalFindViewById(R.id.sendEmail);
        // Each click binding is skipped when its view is absent from the layout.
        if (view_add_btn != null) {
            view_add_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    add_btn();
                }
            });
        }
        if (view_sendEmail != null) {
            view_sendEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sendEmail();
                }
            });
        }
        // Called after the three views are bound, because init() uses all of them.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the add screen reloads the list, as a recipient may have been added.
        switch (requestCode) {
            // Only FOR_ADD_EMAIL is handled, whatever resultCode and data are; other request codes
            // get just the superclass handling.
            case FOR_ADD_EMAIL:
                onAddEmailResult();
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EmailFragment>
    {


        @Override
        public EmailFragment build() {
            // build returns the subclass rather than EmailFragment, so the injection and binding
            // above take effect, and the args collected by the builder become the fragment's
            // arguments.
            EmailFragment_ fragment_ = new EmailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
