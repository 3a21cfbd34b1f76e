/*
 * Loads lead search results from a LeadFinder into a recycler list. Manual and scanned queries
 * append one page of up to LIMIT rows per call, at a caller-given offset. searchInvalidScanned
 * instead replaces the items with every invalid scanned lead. Each search can tell an
 * OnSyncWarningListener whether all the leads it returned are online. count holds a total, set by
 * setTotalCount or searchInvalidScanned, that binding uses to number rows downward.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.activity.adapter.view.LeadItem;
import com.mireto.activity.adapter.view.LeadItem_;
import com.mireto.activity.db.finder.LeadFinder;
import com.mireto.activity.listeners.OnSyncWarningListener;
import com.mireto.activity.model.Lead;

import java.util.List;

public class LeadAdapter extends RecyclerViewAdapterBase<Lead, LeadItem> {

  Context context;

  LeadFinder leadFinder;

  ItemClickListener listener;
  OnSyncWarningListener syncWarningListener;

  /**
   * Total used for numbering rows; setTotalCount truncates a long total to int.
   */
  public int count = 0;
  /**
   * Page size passed to the finder. Callers move the offset forward by pages to load more.
   */
  public static final int LIMIT = 100;

  public void setTotalCount(long size) {
    count = (int)size;
  }

  /**
   * Results are appended, so call clear before starting a new query.
   */
  public void searchManual(String query, int offset) {
    List<Lead> tempLeadList = leadFinder.findManual(query, offset, LIMIT);
    // The listener is called only for a non-empty page. It gets false as soon as one lead is
    // offline; for example, a page of three with the second lead offline reports false.
    if (syncWarningListener != null) {
      boolean isOnline = true;
      if (tempLeadList != null && tempLeadList.size() > 0) {
        for (Lead lead : tempLeadList) {
          if (!lead.isOnline) {
            isOnline = lead.isOnline;
            break;
          }
        }
        syncWarningListener.onSyncWarning(isOnline);
      }
    }

    // An empty page leaves items unchanged, but the list is still notified.
    if (tempLeadList.size() > 0) {
      items.addAll(tempLeadList);
    }

    notifyDataSetChanged();
  }

  public void searchScanned(String query, int offset) {
    List<Lead> tempLeadList = leadFinder.findScanned(query, offset, LIMIT);

    if (syncWarningListener != null) {
      boolean isOnline = true;

      if (tempLeadList != null && tempLeadList.size() > 0) {
        for (Lead lead : tempLeadList) {
          if (!lead.isOnline) {
            isOnline = lead.isOnline;
            break;
          }
        }
        syncWarningListener.onSyncWarning(isOnline);
      }
    }

    // An empty page adds nothing, but the list is still notified.
    if (tempLeadList.size() > 0) {
      items.addAll(tempLeadList);
    }

    notifyDataSetChanged();
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  public void searchInvalidScanned() {
    // Replaces the items and sets count to their number. Unlike the paged searches, this method
    // doesn't notify the list, and the listener is told true when nothing is found.
    items = leadFinder.findInvalidScanned();

    count = items.size();

    boolean isOnline = true;

    if (items != null && items.size() > 0) {
      for (Lead lead : items) {
        if (!lead.isOnline) {
          isOnline = lead.isOnline;
          break;
        }
      }
    }
    if (syncWarningListener != null) {
      syncWarningListener.onSyncWarning(isOnline);
    }
  }

  @Override protected LeadItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    return LeadItem_.build(context);
  }

  @Override public void onBindViewHolder(ViewWrapper<LeadItem> viewWrapper, final int position) {
    final Lead lead = items.get(position);

    LeadItem leadItem = viewWrapper.getView();

    leadItem.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onItemClick(position, 1, lead);
      }
    });
    // Number leads in descending order of the total count
    lead.no = count-position;
    // The number is written into the Lead object itself before binding. With count 250, position 0
    // shows 250 and position 249 shows 1.
    leadItem.bind(lead);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }

  public void setOnSyncWarningListener(OnSyncWarningListener syncWarningListener) {
    this.syncWarningListener = syncWarningListener;
  }

  /**
   * Ids are positions, so they are stable only while the list is unchanged.
   */
  @Override public long getItemId(int position) {
    return position;
  }
}
