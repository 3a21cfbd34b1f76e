/*
 * Asks the server whether qualifiers are purchased and stores the answer as a preference flag.
 * download posts the hasQualifiers request through XMLApi with a QualifierPurchasedResponse
 * parser, and on success it writes isPurchased to isQualifierPurchased. On failure onError gets a
 * fixed prefix, a newline and XMLApi's message, for example the prefix followed by "timeout" on
 * the next line.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.QualifierPurchasedResponse;
import com.mireto.activity.util.CPref_;

public class QualifierPurchasedProcessor {
    ParamsBuilder paramsBuilder;

    CPref_ pref;

    Context context;

    public interface OnQualifierPurchaseListener {
        void onComplete();

        void onError(String message);
    }

    public void download(final OnQualifierPurchaseListener listener) {
        new XMLApi().withContext(context)
                .requestParams(paramsBuilder.hasQualifiersParams())
                .parser(new QualifierPurchasedResponse("root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        QualifierPurchasedResponse purchasedResponse = (QualifierPurchasedResponse) response;
                        if (purchasedResponse != null) {
                            pref.edit().isQualifierPurchased().put(purchasedResponse.isPurchased).apply();
                        }
                    }
                }).onFailure(new XMLApi.OnFailure() {
            @Override
            public void onFail(String message) {
                listener.onError(
                        "Not able to download Survey purchase detail\n" + message);
            }
        }).executePost();
    }
}
