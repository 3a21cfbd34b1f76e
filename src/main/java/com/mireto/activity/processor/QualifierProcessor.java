/*
 * Downloads qualifiers and replaces the local copy. download posts the loadQualifiers request
 * through XMLApi, and its QualifierResponse parser gets the locked license key from preferences,
 * which LicenseSyncProcessor.lockLicense stores. On success qualifierDB is emptied and refilled
 * and onComplete runs; on failure onError gets a fixed connectivity message.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.QualifierResponse;
import com.mireto.activity.util.CPref_;

public class QualifierProcessor {

    ParamsBuilder paramsBuilder;

    CPref_ pref;

    QualifierDB qualifierDB;

    Context context;

    boolean isShowProgress = false;

    public interface OnQualifierListener {
        void onComplete();

        void onError(String message);
    }

    /**
     * Returns this so it can be chained before download.
     */
    public QualifierProcessor showProgress(boolean isShow){
        isShowProgress = isShow;
        return this;
    }

    public void download(final OnQualifierListener listener) {
        new XMLApi().withContext(context)
                .requestParams(paramsBuilder.loadQualifiers())
                .parser(new QualifierResponse(context, "root", pref.lockedLicense().get()))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        QualifierResponse qualifierResponse = (QualifierResponse) response;
                        // Deleting before the insert drops rows the server no longer returns.
                        qualifierDB.deleteAll();
                        qualifierDB.insert(qualifierResponse.qualifierList);
                        listener.onComplete();
                    }
                }).onFailure(new XMLApi.OnFailure() {
            @Override
            public void onFail(String message) {
                listener.onError(
                        "Internet is Required. Please check your settings and try again.");
            }
        }).executePost();
    }
}
