/*
 * ViewHolder that keeps its item view typed as V, so adapters get it back without a cast.
 */
package com.mireto.activity.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

  private V view;

  public ViewWrapper(V itemView) {
    super(itemView);
    view = itemView;
  }

  public V getView() {
    return view;
  }
}
