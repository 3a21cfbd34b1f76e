package com.mireto.activity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: each row is a view built by onCreateItemView and held in a
 * ViewWrapper.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

  protected List<T> items = new ArrayList<>();

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewWrapper<>(onCreateItemView(parent, viewType));
  }

  protected abstract V onCreateItemView(ViewGroup parent, int viewType);
}
