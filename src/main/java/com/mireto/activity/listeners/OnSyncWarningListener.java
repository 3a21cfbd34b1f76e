package com.mireto.activity.listeners;

public interface OnSyncWarningListener {
	/**
	 * hasSynced is false when a loaded lead is not yet synced to the server.
	 */
	void onSyncWarning(boolean hasSynced);
}
