/*
 * Fills SyncProcessor's params builder, sync API, lead database and context from one Context. It
 * overrides three methods so that the superclass code is queued on another thread instead of
 * running on the caller's. Each override returns as soon as its task is queued.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import java.util.List;

/**
 * Supplies dependencies from a Context. The upload runs as the background task "uploadTask",
 * which cancelSyncing cancels; progress and completion go back to the UI thread.
 */
public final class SyncProcessor_
    extends SyncProcessor
{

    private Context context_;

    private SyncProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static SyncProcessor_ getInstance_(Context context) {
        return new SyncProcessor_(context);
    }

    private void init_() {
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        // SyncAPI_.getInstance_ always builds a new API, so rebind replaces it along with the
        // other dependencies.
        syncAPI = SyncAPI_.getInstance_(context_);
        leadDB = LeadDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void updateProgress() {
        // With zero delay, the superclass method runs as soon as the UI thread reaches it in its
        // queue.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SyncProcessor_.super.updateProgress();
            }
        }, 0L);
    }

    @Override
    void syncComplete() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SyncProcessor_.super.syncComplete();
            }
        }, 0L);
    }

    @Override
    void uploadLeads(final List<Lead> leads) {
        // The leads list is captured by reference, and the upload reads it later on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("uploadTask", 0L, "") {
            @Override
            public void execute() {
                try {
                    SyncProcessor_.super.uploadLeads(leads);
                } catch (Throwable exception) {
                    // Any Throwable, checked or not, goes to the default uncaught handler, so a
                    // failed upload is reported like an uncaught error instead of vanishing inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
