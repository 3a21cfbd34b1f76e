/*
 * Array adapter that shows each answer of a single-choice qualifier as a radio button. label
 * removes the "::other::" marker, and QualifierMultiAdapter uses it too.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.mireto.activity.R;
import com.mireto.activity.model.QAnswer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One radio row per answer of a single-choice qualifier.
 */
public class QualifierSingleAdapter extends ArrayAdapter<QAnswer> {

  public QualifierSingleAdapter(Context context, Collection<QAnswer> answers) {
    super(context, R.layout.qualifier_single_item, new ArrayList<>(answers));
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored, so each radio button's state comes only from its answer.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.qualifier_single_item, parent, false);
    RadioButton rb_choice = view.findViewById(R.id.rb_choice);
    rb_choice.setText(label(getItem(position)));
    rb_choice.setChecked(getItem(position).isSelected);
    return view;
  }

  /**
   * The answer text without the "::other::" marker; a bare marker reads "Other".
   */
  static String label(QAnswer answer) {
    // Every occurrence of the marker is removed, and text that is blank after trimming reads
    // "Other". " ::other:: " leaves "  ", which is blank and gives "Other". "Else ::other::" gives
    // "Else ", keeping the trailing space, because the trim is used only for the test.
    String text = answer.text.replace("::other::", "");
    return text.trim().isEmpty() ? "Other" : text;
  }
}
