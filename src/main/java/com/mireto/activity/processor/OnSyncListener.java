/*
 * Callbacks for a LicenseSyncProcessor run: either completion or an error message.
 */
package com.mireto.activity.processor;

public interface OnSyncListener {

    void onComplete();

    void onError(String message);

}
