/*
 * Array adapter that shows each yes/no qualifier as a check box labelled with its text and ticked
 * from its isSelected field.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mireto.activity.R;
import com.mireto.activity.model.Qualifier;

import java.util.List;

/**
 * One check box row per yes/no qualifier, ticked when the qualifier is selected.
 */
public class QualifierAdapter extends ArrayAdapter<Qualifier> {

  public QualifierAdapter(Context context, List<Qualifier> qualifiers) {
    super(context, R.layout.qualifier_multi_item, qualifiers);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call and convertView is ignored, so the tick never comes from
    // a reused row and always follows the item.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.qualifier_multi_item, parent, false);
    CheckBox chk_choice = view.findViewById(R.id.chk_choice);
    chk_choice.setText(getItem(position).text);
    // Only shows the state; this adapter does not write taps back into isSelected.
    chk_choice.setChecked(getItem(position).isSelected);
    return view;
  }
}
