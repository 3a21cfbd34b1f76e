/*
 * Subclass that fills PrintUtil's context, pref and qualifierDB from a supplied Context. It also
 * posts updateUI and showError to the UI thread with no delay, so the print worker thread can call
 * them. getInstance_ builds a new instance on each call.
 */
package com.mireto.activity.comp;

import android.content.Context;

import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.UiThreadExecutor;

public final class PrintUtil_
        extends PrintUtil {

    private Context context_;

    private PrintUtil_(
            Context context) {
        context_ = context;
        init_();
    }

    public static PrintUtil_ getInstance_(
            Context context) {
        return new PrintUtil_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        qualifierDB = QualifierDB_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the instance at a new Context and recreates pref and qualifierDB from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void updateUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PrintUtil_.super.updateUI();
            }
        }, 0L);
    }

    @Override
    void showError(final String message, final Exception ex) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PrintUtil_.super.showError(message, ex);
            }
        }, 0L);
    }

}
