/*
 * Lists every stored ForwardLead with a checkbox and keeps the checked ones in a selection list
 * that getSelected returns. find loads the records from ForwardLeadDB and resets a checked-state
 * array indexed by position. onBindViewHolder reads the array to restore each recycled row's box
 * and writes to it when the box changes. The array is static, so all EmailAdapter instances share
 * it, and the latest find sets its size.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mireto.activity.R;
import com.mireto.activity.adapter.view.EmailItemView;
import com.mireto.activity.adapter.view.EmailItemView_;
import com.mireto.activity.db.ForwardLeadDB;
import com.mireto.activity.model.ForwardLead;

import java.util.ArrayList;
import java.util.List;

public class EmailAdapter extends RecyclerViewAdapterBase<ForwardLead, EmailItemView> {

  Context context;
  ForwardLeadDB forwardLeadDB;

  ItemClickListener listener;
  /**
   * Holds only the checkbox of the row bound most recently.
   */
  CheckBox checkBox;

  private static boolean[] mCheckedState;
  /**
   * Selected leads in the order they were ticked. getSelected returns this same list, not a copy.
   */
  List<ForwardLead> forwardLeads = new ArrayList<>();


  @Override protected EmailItemView onCreateItemView(ViewGroup viewGroup, int viewType) {
    EmailItemView view = EmailItemView_.build(context);
    // Rows fill the parent's width and wrap their content's height.
    view.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  public void find() {
    items = forwardLeadDB.findAll();
    // find must run before binding, because the array is sized to this list. A reload clears the
    // ticks in the array and the selection with them.
    mCheckedState = new boolean[items.size()];
    forwardLeads.clear();
  }

  public List<ForwardLead> getSelected() {
    return forwardLeads;
  }

  @Override public void onBindViewHolder(ViewWrapper<EmailItemView> viewWrapper, final int position) {
    final ForwardLead forwardLead = items.get(position);

    EmailItemView emailItemView = viewWrapper.getView();
    checkBox = emailItemView.findViewById(R.id.chkSelect);

    // Clearing the listener before setChecked stops a recycled row's old listener from firing.
    // Otherwise it would add or remove the previous lead when the saved state is restored.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(mCheckedState[position]);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked){
          mCheckedState[position] = true;
          forwardLeads.add(forwardLead);
        }
        else {
          mCheckedState[position] = false;
          // Removes the first entry equal to this lead, as judged by ForwardLead's equals.
          forwardLeads.remove(forwardLead);
        }
      }
    });

    emailItemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

      }
    });
    emailItemView.bind(forwardLead);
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
