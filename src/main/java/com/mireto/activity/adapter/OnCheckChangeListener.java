package com.mireto.activity.adapter;

public interface OnCheckChangeListener {

  /**
   * Called after a row's check box is tapped and its item's isSelected follows it.
   */
  public void onCheckedChange();
}
