package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mireto.activity.R;
import com.mireto.activity.adapter.view.GalleryImageItem;
import com.mireto.activity.adapter.view.GalleryImageItem_;
import com.mireto.activity.db.LeadAttachmentDB;
import com.mireto.activity.model.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every stored attachment as a gallery image with a checkbox and tracks the checked ones in
 * a list that getSelected returns. find loads all attachments from LeadAttachmentDB and resets a
 * checked-state array indexed by position, which binding reads and updates. The array is static,
 * so it is shared by every GalleryAdapter instance. Tapping an image, rather than its box, reports
 * the attachment to the ItemClickListener with code 1.
 */
public class GalleryAdapter extends RecyclerViewAdapterBase<Attachment, GalleryImageItem> {

  Context context;
  LeadAttachmentDB attachmentDB;

  ItemClickListener listener;
  /**
   * Holds only the checkbox of the image bound most recently.
   */
  CheckBox checkBox;

  private static boolean[] mCheckedState;
  /**
   * Checked attachments in the order they were ticked; getSelected hands out this live list.
   */
  List<Attachment> attachments = new ArrayList<>();


  @Override protected GalleryImageItem onCreateItemView(ViewGroup viewGroup, int viewType) {
    return GalleryImageItem_.build(context);
  }

  public void find() {
    items = attachmentDB.findAllAttachments();
    // find must run before binding, because the array is sized to this list. A reload clears the
    // array's ticks and the selection with them.
    mCheckedState = new boolean[items.size()];
    attachments.clear();
  }

  public List<Attachment> getSelected() {
    return attachments;
  }

  @Override public void onBindViewHolder(ViewWrapper<GalleryImageItem> viewWrapper, final int position) {
    final Attachment attachment = items.get(position);

    GalleryImageItem galleryImageItem = viewWrapper.getView();
    checkBox = galleryImageItem.findViewById(R.id.image_chk);

    // The listener is removed before the saved state is applied, so a recycled view can't add or
    // remove the wrong attachment.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(mCheckedState[position]);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked){
          mCheckedState[position] = true;
          attachments.add(attachment);
        }
        else {
          mCheckedState[position] = false;
          // Removes the first entry equal to this attachment, as judged by Attachment's equals.
          attachments.remove(attachment);
        }
      }
    });

    galleryImageItem.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // listener must be set before an image is tapped, since it is called without a check.
        listener.onItemClick(position, 1, attachment);
      }
    });
    galleryImageItem.bind(attachment);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Ids are positions, so they are stable only while the list is unchanged.
   */
  @Override public long getItemId(int position) {
    return position;
  }
}
