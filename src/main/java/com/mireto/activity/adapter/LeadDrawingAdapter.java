package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.activity.adapter.view.LeadDrawingItem;
import com.mireto.activity.adapter.view.LeadDrawingItem_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.CPref_;

/**
 * The leads drawn so far, newest draw first. A tap reports code 1 with the lead.
 */
public class LeadDrawingAdapter extends RecyclerViewAdapterBase<Lead, LeadDrawingItem> {

  Context context;
  LeadDB leadDB;
  CPref_ pref;

  ItemClickListener listener;

  public void randomLead() {
    items = leadDB.isRandomSelected(pref.email().get());
  }

  /**
   * A new draw goes on top, as the newest one.
   */
  public void addLead(Lead lead) {
    items.add(0, lead);
    notifyDataSetChanged();
  }

  /**
   * Reloads the lead at index from the database, after it was edited elsewhere.
   */
  public void updateLead(int index) {
    items.set(index, leadDB.fromId(items.get(index).id));
  }

  @Override protected LeadDrawingItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    LeadDrawingItem view = LeadDrawingItem_.build(context);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  @Override public void onBindViewHolder(ViewWrapper<LeadDrawingItem> viewWrapper, final int position) {
    final Lead lead = items.get(position);

    LeadDrawingItem view = viewWrapper.getView();
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onItemClick(position, 1, lead);
      }
    });
    view.bind(lead);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }
}
