package com.mireto.activity.listeners;

public interface OnSyncWarningListener {
	/**
	 * The flag is passed through unchanged; the implementer decides what it means.
	 */
	void onSyncWarning(boolean isAscending);
}
