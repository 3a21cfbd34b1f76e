/*
 * Posts the request built by paramsBuilder.vipParams() through XMLApi and parses the reply as
 * VIPResponse. On success the rows are tagged, the VIP table is cleared and refilled, and the
 * listener's onComplete runs. On failure nothing is stored and onError gets the reason. The four
 * fields must be set before download is called; VIPProcessor_ fills them.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.VIPDB;
import com.mireto.activity.model.VIP;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.VIPResponse;
import com.mireto.activity.util.CPref_;

/**
 * Downloads the VIP list of the locked license and replaces the user's VIP rows with it.
 */
public class VIPProcessor {

    ParamsBuilder paramsBuilder;

    CPref_ pref;

    VIPDB vipDB;

    Context context;

    public interface OnVIPListener {
        void onComplete();

        void onError(String message);
    }

    public void download(final OnVIPListener listener) {
        new XMLApi().withContext(context)
                .requestParams(paramsBuilder.vipParams())
                .parser(new VIPResponse(context, "root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        VIPResponse vipResponse = (VIPResponse) response;
                        // The rows belong to the account and license they were downloaded for.
                        for (VIP vip : vipResponse.vips) {
                            vip.username = pref.email().get();
                            vip.licenseKey = pref.lockedLicense().get();
                        }
                        // Delete comes before insert, and the listener hears of success only after
                        // both have run.
                        vipDB.delete();
                        vipDB.insert(vipResponse.vips);
                        listener.onComplete();
                    }
                }).onFailure(new XMLApi.OnFailure() {
            @Override
            public void onFail(String message) {
                // The server's message follows a fixed lead line, separated from it by a newline.
                listener.onError("Not able to download VIP list" + "\n" + message);
            }
        }).executePost();
    }
}
