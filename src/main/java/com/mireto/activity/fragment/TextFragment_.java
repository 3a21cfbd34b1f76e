/*
 * Binds the text-lead list fragment to R.layout.fragment_text and supplies its collaborators.
 * onCreate creates the preferences object, registers this fragment with its own view-change
 * notifier, fetches the params builder, adapter and lead database, and turns on the options menu.
 * onViewCreated then fires the notifier, so onViewChanged binds the refresh layout and the list
 * and calls init. onDestroyView drops the view references, which is why loadData null-checks the
 * refresh layout.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mireto.activity.R;
import com.mireto.activity.adapter.TextAdapter_;
import com.mireto.activity.db.TextLeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextFragment_
        extends TextFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while onViewChangedNotifier_ is the current notifier so that the
        // registration targets it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_text, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        text_rv = null;
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        paramsBuilder = ParamsBuilder_.getInstance_(getActivity());
        // The collaborators are assigned here, before the view exists, so init can use them when
        // onViewChanged calls it.
        adapter = TextAdapter_.getInstance_(getActivity());
        textLeadDB = TextLeadDB_.getInstance_(getActivity());
        // Without this flag Android never calls onCreateOptionsMenu.
        setHasOptionsMenu(true);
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
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        text_rv = ((RecyclerView) hasViews.internalFindViewById(R.id.text_rv));
        // Both views must be bound first, since init configures them directly.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the entries of R.menu.menu_dummy before passing on to the parent.
        inflater.inflate(R.menu.menu_dummy, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TextFragment>
    {


        @Override
        public TextFragment build() {
            // Returned as the base type with the builder's arguments attached.
            TextFragment_ fragment_ = new TextFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
