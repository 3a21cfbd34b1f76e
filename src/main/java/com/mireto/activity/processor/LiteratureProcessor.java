/*
 * Downloads the literature list and replaces the local copy. download posts the loadLiterature
 * request through XMLApi with a LiteratureResponse parser. On success it empties literatureDB,
 * inserts the parsed list and calls onComplete; on failure it reports a fixed connectivity
 * message.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.LiteratureDB;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LiteratureResponse;
import com.mireto.activity.util.CPref_;

public class LiteratureProcessor {

    ParamsBuilder paramsBuilder;

    CPref_ pref;

    LiteratureDB literatureDB;

    Context context;

    boolean isShowProgress = false;

    /**
     * Returns this so it can be chained before download.
     */
    public LiteratureProcessor showProgress(boolean isShow) {
        isShowProgress = isShow;
        return this;
    }

    public interface onLiteratureListner{
        void onComplete();
        void onError(String message);
    }

    public void download(final onLiteratureListner listener) {
        new XMLApi().withContext(context)
                .requestParams(paramsBuilder.loadLiterature())
                .parser(new LiteratureResponse(context, "root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        LiteratureResponse literatureDetailRespponse = (LiteratureResponse) response;
                        // Deleting first makes the stored list match the server, with no leftover
                        // rows.
                        literatureDB.deleteAll();
                        literatureDB.insert(literatureDetailRespponse.literatureList);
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
