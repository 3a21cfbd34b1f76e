/*
 * Recycler adapter over the text leads stored for the email in the preferences. Each row inflates
 * text_item and shows the lead's first and last name joined together and the phone number; rows
 * have no click handling.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.db.TextLeadDB;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

/**
 * The user's text leads, with name and phone.
 */
public class TextAdapter extends RecyclerViewAdapterBase<TextLead, View> {

  Context context;
  TextLeadDB textLeadDB;
  CPref_ pref;

  public void find() {
    // Only leads under the current preferences email are loaded; no notify is sent.
    items = textLeadDB.findAll(pref.email().get());
  }

  @Override protected View onCreateItemView(ViewGroup viewGroup, int viewType) {
    // Inflating with the parent but attachToRoot false applies the parent's layout params and lets
    // RecyclerView attach the row itself.
    return LayoutInflater.from(context).inflate(R.layout.text_item, viewGroup, false);
  }

  @Override public void onBindViewHolder(ViewWrapper<View> viewWrapper, int position) {
    TextLead lead = items.get(position);

    View view = viewWrapper.getView();
    ((TextView) view.findViewById(R.id.name_tw)).setText(Utility.join(lead.firstName, lead.lastName));
    ((TextView) view.findViewById(R.id.phone_tw)).setText(lead.phone);
  }
}
