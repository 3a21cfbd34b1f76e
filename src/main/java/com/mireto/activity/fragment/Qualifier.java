/*
 * Shows qualifier choices as tappable rows. items fills the list, then init builds one adapter row
 * per entry into itemContainer, and each tap toggles both the row's checkbox and the entry's
 * isSelected flag. init reads the list only once, so items must be called before the view is
 * created for rows to appear.
 */
package com.mireto.activity.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.QualifierAdapter;
import com.mireto.activity.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class Qualifier extends BaseFragment {
    ArrayList<com.mireto.activity.model.Qualifier> qualifiers = new ArrayList<>();
    QualifierAdapter multiAdapter;

    TextView qualifierTitle;

    LinearLayout itemContainer;

    protected void init() {
        try {
            getView().findViewById(R.id.qualifier_ed).setVisibility(View.GONE);

            qualifierTitle.setVisibility(View.GONE);

            multiAdapter = new QualifierAdapter(getActivity(), qualifiers);
            // Rows come straight from getView and are added to a LinearLayout, each tagged with
            // its list index for the click handler.
            for (int i = 0; i < qualifiers.size(); i++) {
                View view = multiAdapter.getView(i, null, null);

                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int tag = Integer.parseInt(v.getTag().toString());
                        CheckBox chk = v.findViewById(R.id.chk_choice);
                        // The flag is set opposite to the current box state before the box flips,
                        // so both end up equal: an unchecked row becomes selected and checked.
                        if (!chk.isChecked()) {
                            qualifiers.get(tag).isSelected = true;
                        } else {
                            qualifiers.get(tag).isSelected = false;
                        }

                        chk.setChecked(!chk.isChecked());
                        multiAdapter.notifyDataSetChanged();
                    }
                });
                itemContainer.addView(view);
            }
        } catch (Exception e) {
            // Any failure is logged, and the rows added so far stay in place.
            AppLogger.error("Error occurred in init", e);
        }
    }

    /**
     * Replaces the list's contents rather than appending; the entry objects themselves are shared
     * with the caller.
     */
    public void items(List<com.mireto.activity.model.Qualifier> qualifiers) {
        this.qualifiers.clear();
        this.qualifiers.addAll(qualifiers);
    }
}
