/*
 * Recycler adapter over all literature in LiteratureDB. Each row's check box writes its state back
 * into that item's isSelected. find loads the list and marks items from an id string, selectAll
 * sets every item, and getSelectedLiterature collects the marked items. The listener is told after
 * each tap, for example to update a count.
 */
package com.mireto.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.activity.adapter.view.LiteratureItemView;
import com.mireto.activity.adapter.view.LiteratureItemView_;
import com.mireto.activity.db.LiteratureDB;
import com.mireto.activity.model.Literature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All stored literature, each with a check box. The selection lives in each item's isSelected.
 */
public class LiteratureAdapter extends RecyclerViewAdapterBase<Literature, LiteratureItemView> {

  Context context;
  LiteratureDB literatureDB;

  OnCheckChangeListener listener;

  /**
   * Reloads the list and selects the literature whose ids are in selectedIds, e.g. "3~7~12".
   */
  public void find(String selectedIds) {
    // Replaces items and then sets the selection on the new objects, so selection from before the
    // reload is lost unless its id is in selectedIds.
    items = literatureDB.find();
    // "3~7~12" becomes ["3","7","12"], so literature 7 is selected and 5 is not. Ids compare as
    // strings, so "07" does not match 7. An empty string yields [""], which selects nothing.
    List<String> ids = Arrays.asList(selectedIds.split("~"));
    for (Literature literature : items) {
      literature.isSelected = ids.contains(String.valueOf(literature.literatureID));
    }
    notifyDataSetChanged();
  }

  public void selectAll(boolean isSelected) {
    for (Literature literature : items) {
      literature.isSelected = isSelected;
    }
    notifyDataSetChanged();
  }

  /**
   * Returns a new list, in item order, that holds the selected items themselves.
   */
  public List<Literature> getSelectedLiterature() {
    List<Literature> selected = new ArrayList<>();
    for (Literature literature : items) {
      if (literature.isSelected) {
        selected.add(literature);
      }
    }
    return selected;
  }

  public void setOnCheckChangeListner(OnCheckChangeListener listener) {
    this.listener = listener;
  }

  @Override protected LiteratureItemView onCreateItemView(ViewGroup viewGroup, int viewType) {
    LiteratureItemView view = LiteratureItemView_.build(context);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  @Override public void onBindViewHolder(ViewWrapper<LiteratureItemView> viewWrapper, int position) {
    final Literature literature = items.get(position);

    final LiteratureItemView view = viewWrapper.getView();
    // Bound before the listener is set. The click listener sits on the check box, not on the row,
    // so a tap elsewhere in the row changes nothing.
    view.bind(literature);
    view.chk_choice.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // On a click, the check box has already toggled, so isChecked gives the new state;
        // listener must be set before any tap.
        literature.isSelected = view.chk_choice.isChecked();
        listener.onCheckedChange();
      }
    });
  }
}
