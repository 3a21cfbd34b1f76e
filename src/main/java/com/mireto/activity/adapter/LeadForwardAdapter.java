/*
 * Array adapter that shows one forwarding address per row by putting each ForwardLead's email into
 * the email_tw text view of lead_forward_item.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.model.ForwardLead;

import java.util.List;

/**
 * The addresses leads are forwarded to, one email per row.
 */
public class LeadForwardAdapter extends ArrayAdapter<ForwardLead> {

  public LeadForwardAdapter(Context context, List<ForwardLead> items) {
    // Giving email_tw as the text view id lets ArrayAdapter reuse rows and fill that view.
    super(context, R.layout.lead_forward_item, R.id.email_tw, items);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // super.getView fills email_tw from the item's toString; the next line then replaces that text
    // with the email field.
    View view = super.getView(position, convertView, parent);
    ((TextView) view.findViewById(R.id.email_tw)).setText(getItem(position).email);
    return view;
  }
}
