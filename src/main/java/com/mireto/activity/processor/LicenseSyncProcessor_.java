/*
 * Connects LicenseSyncProcessor to its collaborators and moves its work onto the right threads.
 * getInstance_ builds a fresh instance on each call, and init_ creates the preferences, params
 * builder, lead store and sync API from the given context. sync is overridden to run the whole
 * base flow on a BackgroundExecutor task, which keeps the blocking requests off the caller's
 * thread. syncComplete and both syncError variants are posted to the UI thread, so the dialog is
 * dismissed and the listener is called there.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.License;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class LicenseSyncProcessor_
    extends LicenseSyncProcessor
{

    private Context context_;

    private LicenseSyncProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static LicenseSyncProcessor_ getInstance_(Context context) {
        return new LicenseSyncProcessor_(context);
    }

    /**
     * Must run before any sync, since the base class reads all five fields and showProgress needs
     * context.
     */
    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        leadDB = LeadDB_.getInstance_(context_);
        syncAPI = SyncAPI_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps in the new context and rebuilds every collaborator from it, so no field keeps the
     * previous one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A java-like way to call {@link #syncComplete},
     * running in UI thread.
     */
    @Override
    void syncComplete(final OnSyncListener syncListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseSyncProcessor_.super.syncComplete(syncListener);
            }
        }, 0);
    }

    /**
     * A java-like way to call {@link #syncError},
     * running in UI thread.
     */
    @Override
    void syncError(final Exception ex, final OnSyncListener syncListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseSyncProcessor_.super.syncError(ex, syncListener);
            }
        }, 0);
    }

    /**
     * A java-like way to call {@link #syncError},
     * running in UI thread.
     */
    @Override
    void syncError(final String error, final OnSyncListener syncListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseSyncProcessor_.super.syncError(error, syncListener);
            }
        }, 0);
    }

    /**
     * A java-like way to call {@link #sync},
     * running in BackgroundExecutor.Task.
     */
    @Override
    void sync(final boolean isLockLicense, final License license, final OnSyncListener syncListener) {
        // Base sync already catches Exception and reports it through syncError, so any other
        // Throwable that reaches this catch is forwarded to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LicenseSyncProcessor_.super.sync(isLockLicense, license, syncListener);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
