/*
 * Sends one HTTP request to a fixed API URL with AsyncHttpClient, shows a modal progress dialog
 * while it runs, and passes the outcome to caller-supplied callbacks. The setter-style methods
 * each store an option in a field and return this, so a caller chains them and then calls one
 * execute method, which shows the dialog and starts the async call. Every response handler ends in
 * callbackSuccess, which dismisses the dialog, maps the body's "Result" member through Gson into
 * the parser class and hands it on, or in failureCallback, which dismisses the dialog and hands on
 * a message built by processError. The context must be set before any execute call, because the
 * progress dialog and the error dialogs are built from it.
 */
package com.mireto.activity.net;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.MessageUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * T is the type that callbackSuccess maps the "Result" member into, so it has to match the Class
 * given to parser.
 */
public class JSONApi<T> {

    OnSuccess successCallback;
    OnFailure failCallback;
    Context context;
    AsyncHttpClient httpClient;
    boolean isShowProgressbar = true;
    MaterialDialog dialog;
    Class<T> parser;
    String progressMessage = "Loading please wait...";
    /**
     * Seconds, not milliseconds: the constructor multiplies it by 1000, so the default 10 becomes
     * 10000 ms for both connecting and waiting for a response.
     */
    int connectionTimeOut = 10;
    boolean isHandleNetworkError = true;
    /**
     * Chooses how callbackSuccess runs the success callback: true wraps it so its exceptions
     * become dialogs, false lets them propagate.
     */
    boolean isHandleApiError = true;
    /**
     * Used only by executePost and executeGet; the JSON methods read requestParams instead.
     */
    RequestParams params = null;
    /**
     * Serialized as the body of the JSON PUT, POST and DELETE calls.
     */
    JSONObject requestParams = null;

    public JSONApi(){
        httpClient = new AsyncHttpClient();
        httpClient.setConnectTimeout(connectionTimeOut * 1000);
        httpClient.setResponseTimeout(connectionTimeOut * 1000);
    }


    public JSONApi withContext(Context context){
        this.context = context;
        return this;
    }

    public JSONApi progress(boolean isShowProgressbar){
        this.isShowProgressbar = isShowProgressbar;
        return this;
    }

    /**
     * Headers are stored on the shared client, so every request this instance sends carries them.
     */
    public JSONApi addHeader(String key, String value) {
        httpClient.addHeader(key, value);
        return this;
    }

    public JSONApi apiError(boolean isHandleApiError){
        this.isHandleApiError = isHandleApiError;
        return this;
    }

    public JSONApi progressMessage(String progressMessage){
        this.progressMessage = progressMessage;
        return this;
    }

    /**
     * Sets the client directly and leaves connectionTimeOut unchanged; for example 30 gives 30000
     * ms for both the connect and the response timeout.
     */
    public JSONApi timeout(int timeout){
        httpClient.setConnectTimeout(timeout * 1000);
        httpClient.setResponseTimeout(timeout * 1000);
        return this;
    }

    public JSONApi handleNetworkError(boolean isHandleNetworkError){
        this.isHandleNetworkError = isHandleNetworkError;
        return this;
    }

    /**
     * This overload feeds the form-encoded POST and the GET.
     */
    public JSONApi requestParams(RequestParams params){
        this.params = params;
        return this;
    }

    /**
     * This overload feeds the JSON-body PUT, POST and DELETE.
     */
    public JSONApi requestParams(JSONObject params){
        this.requestParams = params;
        return this;
    }

    public JSONApi parser(Class<T> type){
        this.parser = type;
        return this;
    }

    public JSONApi onSuccess(OnSuccess success){
        this.successCallback = success;
        return this;
    }

    public JSONApi onFailure(OnFailure failure){
        this.failCallback = failure;
        return this;
    }

    /**
     * The POST variant that sends params as form fields rather than a JSON body.
     */
    public void executePost(){
        showProgressbar();
        executeAsyncPost();
    }

    public void executeJsonPost(){
        showProgressbar();
        executeAsyncJsonPost();
    }

    public void executeGet(){
        showProgressbar();
        executeAsyncGet();
    }

    public void executeJsonDelete(){
        showProgressbar();
        executeAsyncJsonDelete();
    }

    public void executeJsonPut() {
        showProgressbar();
        executeAsyncJsonPut();
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until callbackSuccess or
     * failureCallback dismisses it; each execute call replaces the reference held in dialog.
     */
    void showProgressbar(){
        dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .content(progressMessage)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    void executeAsyncPost() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://api.example/connect/v4_5_3/api/api.php");
        // A null params is only skipped in the log; the request is still sent without fields.
        if (params != null) AppLogger.log("ParamsBuilder :=> "+params.toString());

        httpClient.post(context, "https://api.example/connect/v4_5_3/api/api.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.log("Response Status :=> " + statusCode);
                // The body bytes are decoded with the platform default charset, once for the log
                // and again for the callback.
                AppLogger.log("Response Body :=> " + new String(responseBody));
                callbackSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the status code and throwable are used here; the error body is not read.
                failureCallback(processError(statusCode, error));
            }
        });
    }

    /**
     * Sends requestParams as a JSON body with PUT; the handlers are the same as in the other JSON
     * methods.
     */
    void executeAsyncJsonPut() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://api.example/connect/v4_5_3/api/api.php");
        if (requestParams != null) AppLogger.log("ParamsBuilder :=> "+requestParams.toString());

        try {
            // requestParams must be set before any JSON method is called. If it is null, this line
            // throws before a request is sent, and the catch hands the failure callback "Invalid
            // json", which also closes the progress dialog.
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            httpClient.put(context, "https://api.example/connect/v4_5_3/api/api.php", entity,
                    "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            AppLogger.log("Response Status :=> " + statusCode);
                            AppLogger.log("Response Body :=> " + new String(responseBody));
                            callbackSuccess(new String(responseBody));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            failureCallback(processError(statusCode, error));
                        }
                    });
        } catch (Exception e) {
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }
    }

    /**
     * Same flow as executeAsyncJsonPut but with POST.
     */
    void executeAsyncJsonPost(){
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://api.example/connect/v4_5_3/api/api.php");
        if (requestParams != null) AppLogger.log("ParamsBuilder :=> "+requestParams.toString());

        try {
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            httpClient.post(context, "https://api.example/connect/v4_5_3/api/api.php", entity,
                    "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            AppLogger.log("Response Status :=> " + statusCode);
                            AppLogger.log("Response Body :=> " + new String(responseBody));
                            callbackSuccess(new String(responseBody));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            failureCallback(processError(statusCode, error));
                        }
                    });
        } catch (Exception e) {
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }
    }

    /**
     * Same flow as the other JSON methods, but a DELETE that carries a JSON body.
     */
    void executeAsyncJsonDelete(){
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://api.example/connect/v4_5_3/api/api.php");
        if (requestParams != null) AppLogger.log("ParamsBuilder :=> "+requestParams.toString());

        try {
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            httpClient.delete(context, "https://api.example/connect/v4_5_3/api/api.php", entity,
                    "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            AppLogger.log("Response Status :=> " + statusCode);
                            AppLogger.log("Response Body :=> " + new String(responseBody));
                            callbackSuccess(new String(responseBody));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            failureCallback(processError(statusCode, error));
                        }
                    });
        } catch (Exception e) {
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }
    }

    /**
     * With a GET, the client appends params to the URL as a query string.
     */
    void executeAsyncGet() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://api.example/connect/v4_5_3/api/api.php");
        if (params != null) AppLogger.log("ParamsBuilder :=> "+params.toString());

        httpClient.get(context, "https://api.example/connect/v4_5_3/api/api.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.log("Response Status :=> " + statusCode);
                AppLogger.log("Response Body :=> " + new String(responseBody));
                callbackSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                failureCallback(processError(statusCode, error));
                // With no failure callback registered, the error would otherwise leave no trace,
                // so it is logged here.
                if (failCallback == null){
                    AppLogger.log("Error in API : " + error);
                }
            }
        });
    }

    /**
     * Maps a status code to a user-facing message; status 0 means no HTTP response was received,
     * for example when the connection failed. Codes other than 0, 408, 404 and 503 fall through to
     * a generic form, so 500 gives "Status Code: 500", a CRLF, and then the throwable's localized
     * message.
     */
    String processError(int statusCode, Throwable throwable){
        String message = "";
        if (statusCode == 0) {
            message = "Internet is required to login. Please check your settings and try again.";
        } else if (statusCode == 408) {
            message =  "Low network connectivity or timeout.";
        } else if (statusCode == 404) {
            message =  "The requested page could not be found but may be available again in the future";
        } else if (statusCode == 503) {
            message =  "The server is currently unavailable (overloaded or down)";
        } else {
            message = "Status Code: " + statusCode+"\r\n"+throwable.getLocalizedMessage();
        }
        return message;
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback can show its own UI; if no
     * failure callback is set, the error is dropped here.
     */
    void failureCallback(String error){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (failCallback != null){
            failCallback.onFail(error);
        }
    }

    void callbackSuccess(String response){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Date fields inside "Result" are parsed with this pattern, for example "2020-01-31
        // 13:45:00.123"; a date string in another format makes fromJson throw, which leads to the
        // Invalid json dialog below.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create();
        JsonParser parse = new JsonParser();
        // A body that is not a JSON object, or a "Result" that does not fit the parser type, shows
        // the Invalid json dialog. Only the "Result" member is mapped into the parser type, and a
        // missing "Result" gives null data.
        T data;
        try {
            JsonObject json = parse.parse(response).getAsJsonObject();
            data = gson.fromJson(json.get("Result"), parser);
        } catch (JsonParseException | IllegalStateException e) {
            // The return skips the success callback entirely, so the caller is never told about a
            // malformed body.
            showMessageDialog("Invalid json", e.getMessage());
            return;
        }

        // In this branch a JsonSyntaxException thrown by the callback, for example while it parses
        // more JSON, shows the Invalid json dialog, and any other exception shows an Error dialog.
        // That includes the NullPointerException raised when no success callback was set.
        if (isHandleApiError){
            try {
                successCallback.onSuccess(data);
            } catch (JsonSyntaxException e) {
                showMessageDialog("Invalid json", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                showMessageDialog("Error", e.getMessage());
            }
        } else {
            // Without the wrapper, a missing callback is simply skipped, and an exception thrown
            // by the callback propagates out of the response handler.
            if (successCallback != null) {
                successCallback.onSuccess(data);
            }
        }
    }

    void showMessageDialog(String title, String message) {
        // The cast requires that withContext was given an AppCompatActivity; any other Context
        // throws ClassCastException here.
        MessageUtil util = new MessageUtil((AppCompatActivity) context);
        util.showMessageDialog(title, message);
    }

    /**
     * Its T is declared separately from the class's T, and the field holding it is raw, so the
     * parsed data is passed without a compile-time type check.
     */
    public interface OnSuccess<T> {
        void onSuccess(T json);
    }

    /**
     * Receives either a processError message or the literal "Invalid json" when the request body
     * could not be built.
     */
    public interface OnFailure {
        void onFail(String message);
    }
}
