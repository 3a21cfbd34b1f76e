/*
 * Builds an AccountProcessor bound to a Context. getInstance_ returns a new instance on each call,
 * and init_ fills the preference, params-builder, account-table and context fields that download
 * uses.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class AccountProcessor_
    extends AccountProcessor
{

    private Context context_;

    private AccountProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static AccountProcessor_ getInstance_(Context context) {
        return new AccountProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        accountDB = AccountDB_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding replaces the context and rebuilds every dependency from it, so none of them keeps
     * the old context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
