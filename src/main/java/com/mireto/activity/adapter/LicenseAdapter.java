/*
 * Recycler adapter over the user's licenses. findActive or findPast swaps in a new list from
 * LicenseDB, each row is a LicenseItem built at full width, and a tap passes position, code 1 and
 * the license to the listener.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.activity.adapter.view.LicenseItem;
import com.mireto.activity.adapter.view.LicenseItem_;
import com.mireto.activity.db.LicenseDB;
import com.mireto.activity.model.License;

/**
 * Lists the user's licenses of active or of past shows. A tap reports code 1 with the license.
 */
public class LicenseAdapter extends RecyclerViewAdapterBase<License, LicenseItem> {

  Context context;
  LicenseDB licenseDB;

  ItemClickListener listener;

  /**
   * Only replaces items and does not notify; the caller must call notifyDataSetChanged for the
   * list to change on screen.
   */
  public void findActive() {
    items = licenseDB.findActive();
  }

  public void findPast() {
    items = licenseDB.findPast();
  }

  @Override protected LicenseItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    LicenseItem view = LicenseItem_.build(context);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  @Override public void onBindViewHolder(ViewWrapper<LicenseItem> viewWrapper, final int position) {
    final License license = items.get(position);

    LicenseItem licenseItem = viewWrapper.getView();
    licenseItem.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // position and license are fixed when the row is bound. setOnItemClickListener must be
        // called before any row is tapped.
        listener.onItemClick(position, 1, license);
      }
    });
    licenseItem.bind(license);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }
}
