/*
 * Array adapter that shows each answer of a multiple-choice qualifier as a check box. Its labels
 * come from QualifierSingleAdapter.label, and each tick comes from the answer's isSelected field.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mireto.activity.R;
import com.mireto.activity.model.QAnswer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One check box row per answer of a multiple-choice qualifier.
 */
public class QualifierMultiAdapter extends ArrayAdapter<QAnswer> {

  public QualifierMultiAdapter(Context context, Collection<QAnswer> answers) {
    // ArrayAdapter needs a List, so the collection is copied, and rows follow the collection's
    // iteration order. Later changes to the collection do not reach the adapter.
    super(context, R.layout.qualifier_multi_item, new ArrayList<>(answers));
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored, so each row's tick comes only from its answer.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.qualifier_multi_item, parent, false);
    CheckBox chk_choice = view.findViewById(R.id.chk_choice);
    chk_choice.setText(QualifierSingleAdapter.label(getItem(position)));
    chk_choice.setChecked(getItem(position).isSelected);
    return view;
  }
}
