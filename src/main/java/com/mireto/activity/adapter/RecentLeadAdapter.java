/*
 * Recycler adapter over the recent leads that LeadDB returns for a given lead id. Each row is a
 * LeadMiniItem sized to itemWidth at bind time. A tap passes position, code 1 and the lead to the
 * listener.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mireto.activity.adapter.view.LeadMiniItem;
import com.mireto.activity.adapter.view.LeadMiniItem_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;

/**
 * The latest scans apart from the lead on screen, each as wide as setItemWidth says. A tap
 * reports code 1 with the lead.
 */
public class RecentLeadAdapter extends RecyclerViewAdapterBase<Lead, LeadMiniItem> {

  Context context;
  LeadDB leadDB;

  ItemClickListener listener;
  /**
   * Starts at 0, so setItemWidth must be called before rows are bound, or rows get zero width.
   */
  int itemWidth;

  public void setItemWidth(int width) {
    itemWidth = width;
  }

  public void find(long leadId) {
    // Only replaces items and does not notify; the caller must refresh the list itself.
    items = leadDB.findRecent(leadId);
  }

  @Override protected LeadMiniItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    return LeadMiniItem_.build(context);
  }

  @Override public void onBindViewHolder(ViewWrapper<LeadMiniItem> viewWrapper, final int position) {
    final Lead lead = items.get(position);

    LeadMiniItem view = viewWrapper.getView();
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onItemClick(position, 1, lead);
      }
    });
    // Width is applied on every bind, so a new setItemWidth reaches a row only when that row is
    // bound again.
    view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    view.bind(lead);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }
}
