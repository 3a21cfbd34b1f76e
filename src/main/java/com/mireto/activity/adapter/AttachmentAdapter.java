/*
 * Shows a lead's attachments as tiles in a recycler list and reports each tap to an
 * ItemClickListener with code 1. find copies the lead's attachment list into the adapter's items.
 * Every bound tile gets the width set by setItemWidth and a height of 100 dp converted to pixels.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mireto.activity.adapter.view.AttachmentItem;
import com.mireto.activity.adapter.view.AttachmentItem_;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.Utility;

import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerViewAdapterBase<Attachment, AttachmentItem> {

  Context context;
  ItemClickListener listener;
  /**
   * Tile width in pixels. It is 0 until setItemWidth runs, so it must be set before binding.
   */
  int itemWidth;

  public void setItemWidth(int width) {
    itemWidth = width;
  }

  @Override protected AttachmentItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    return AttachmentItem_.build(context);
  }

  public void find(Lead lead) {
    // Copies into a new list, so later changes to the lead's own list don't shift positions here.
    // find doesn't notify the list of the change.
    items = new ArrayList<>(lead.attachments);
  }

  @Override public void onBindViewHolder(ViewWrapper<AttachmentItem> viewWrapper, final int position) {
    final Attachment attachment = items.get(position);

    AttachmentItem view = viewWrapper.getView();
    // The click calls listener directly, so setOnItemClickListener must run before any tile is
    // tapped.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onItemClick(position, 1, attachment);
      }
    });
    view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, Utility.dpToPixel(context, 100)));
    view.bind(attachment);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Ids are just positions, so they change when items move.
   */
  @Override public long getItemId(int position) {
    return position;
  }
}
