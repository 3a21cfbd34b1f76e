/*
 * Callback that adapters use to report a tapped row by its position, a code and the row's item.
 */
package com.mireto.activity.adapter;

public interface ItemClickListener {

  public void onItemClick(int position, int code, Object object);
}
