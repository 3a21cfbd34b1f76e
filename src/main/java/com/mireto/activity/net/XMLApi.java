/*
 * Sends HTTP requests through AsyncHttpClient and turns XML replies into a BaseXmlResponse parser,
 * reporting the outcome through callbacks. Chained setters store the configuration on the
 * instance. An execute method then shows an optional blocking progress dialog and starts the
 * asynchronous request. A reply either goes through callbackSuccess (close dialog, feed the body
 * to the parser's SAX handler, call the success callback) or has its status turned into a message
 * by processError and passed to failureCallback. withContext, and parser for replies that succeed,
 * must be set before executing.
 */
package com.mireto.activity.net;

import android.content.Context;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireto.activity.R;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.MessageUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * One-shot request builder whose fields carry the configuration from the setters to the response
 * handlers, so each instance should be configured fully before an execute call.
 */
public class XMLApi {
    Context context;
    BaseXmlResponse parser;
    MaterialDialog dialog;
    OnSuccess successCallback;
    OnFailure failCallback;
    /**
     * The progress dialog is on by default, so callers that have no window must turn it off with
     * progress(false).
     */
    boolean isShowProgressbar = true;
    String progressMessage = "Loading please wait...";
    AsyncHttpClient httpClient;
    boolean isHandleNetworkError = true;
    boolean isHandleApiError = true;
    /**
     * Form or query parameters, used only by the form POST and GET paths; null sends none.
     */
    RequestParams params = null;
    /**
     * JSON body, used only by the JSON POST, PUT and DELETE paths.
     */
    JSONObject requestParams = null;

    public interface OnSuccess {
        void onSuccess(BaseXmlResponse parser);
    }

    public interface OnFailure {
        void onFail(String errorMessage);
    }

    /**
     * Both the connect and response timeouts start at 25000 ms until timeout() replaces them.
     */
    public XMLApi() {
        httpClient = new AsyncHttpClient();
        httpClient.setConnectTimeout(25000);
        httpClient.setResponseTimeout(25000);
    }

    public XMLApi withContext(Context context) {
        this.context = context;
        return this;
    }

    public XMLApi progress(boolean shouldShowProgress) {
        this.isShowProgressbar = shouldShowProgress;
        return this;
    }

    /**
     * The header is added to the client instance, so it is sent with every request this builder
     * later makes.
     */
    public XMLApi addHeader(String key, String value) {
        httpClient.addHeader(key, value);
        return this;
    }

    public XMLApi apiError(boolean isHandleApiError) {
        this.isHandleApiError = isHandleApiError;
        return this;
    }

    public XMLApi progressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
        return this;
    }

    /**
     * Seconds are converted to milliseconds, e.g. 30 becomes 30000 for both limits. Values above
     * 2147483 seconds overflow int.
     */
    public XMLApi timeout(int timeoutInSeconds) {
        int timeoutInMillis = timeoutInSeconds * 1000;
        httpClient.setConnectTimeout(timeoutInMillis);
        httpClient.setResponseTimeout(timeoutInMillis);
        return this;
    }

    public XMLApi handleNetworkError(boolean isHandleNetworkError) {
        this.isHandleNetworkError = isHandleNetworkError;
        return this;
    }

    public XMLApi requestParams(RequestParams params) {
        this.params = params;
        return this;
    }

    /**
     * This overload is separate from the RequestParams one, and each execute method reads only one
     * of the two fields.
     */
    public XMLApi requestParams(JSONObject requestParams) {
        this.requestParams = requestParams;
        return this;
    }

    /**
     * callbackSuccess calls this parser with no null check, so it must be set before any request
     * whose reply can succeed.
     */
    public XMLApi parser(BaseXmlResponse parser) {
        this.parser = parser;
        return this;
    }

    public XMLApi onSuccess(OnSuccess successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public XMLApi onFailure(OnFailure failureCallback) {
        this.failCallback = failureCallback;
        return this;
    }

    /**
     * The dialog appears before the request starts. This call returns at once, and results arrive
     * later through the handler callbacks.
     */
    public void executePost() {
        showProgressbar();
        executeAsyncPost();
    }

    /**
     * Same form POST, but sent to the caller's URL instead of the fixed endpoint.
     */
    public void executePost(String postURL) {
        showProgressbar();
        executeAsyncPost(postURL);
    }

    public void executeJsonPost() {
        showProgressbar();
        executeAsyncJsonPost();
    }

    public void executeGet() {
        showProgressbar();
        executeAsyncGet();
    }

    public void executeJsonDelete() {
        showProgressbar();
        executeAsyncJsonDelete();
    }

    public void executeJsonPut(){
        showProgressbar();
        executeAsyncJsonPut();
    }

    /**
     * Needs context from withContext. The spinner is indeterminate and not cancelable, so only
     * callbackSuccess or failureCallback closes it.
     */
    void showProgressbar() {
        if (isShowProgressbar)
            dialog = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .content(progressMessage)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
    }

    /**
     * Form POST to the fixed endpoint. A null params sends the request with no body parameters.
     */
    void executeAsyncPost() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://registration.example/connect/v4_5_3/api/api.php");
        if (params != null)
            AppLogger.log("ParamsBuilder :=> " + params.toString());

        httpClient.post(context, "https://registration.example/connect/v4_5_3/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                AppLogger.log("Response Status :=> " + responseStatus);
                // The body bytes are decoded with the platform default charset, both for the log
                // and for parsing.
                AppLogger.log("Response Body :=> " + new String(responseBody));
                callbackSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                // The status and throwable become a readable message before they reach the
                // caller's failure callback.
                failureCallback(processError(responseStatus, error));
            }
        });
    }

    void executeAsyncPost(String postURL) {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + postURL);
        if (params != null)
            AppLogger.log("ParamsBuilder :=> " + params.toString());

        httpClient.post(context, postURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                AppLogger.log("Response Status :=> " + responseStatus);
                AppLogger.log("Response Body :=> " + new String(responseBody));
                callbackSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                failureCallback(processError(responseStatus, error));
            }
        });
    }

    void executeAsyncJsonPut() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://registration.example/connect/v4_5_3/api/api.php");
        if (requestParams != null)
            AppLogger.log("ParamsBuilder :=> " + requestParams.toString());

        try {
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            // PUT of the JSON text with an explicit application/json content type.
            httpClient.put(context, "https://registration.example/connect/v4_5_3/api/api.php", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                    AppLogger.log("Response Status :=> " + responseStatus);
                    AppLogger.log("Response Body :=> " + new String(responseBody));
                    callbackSuccess(new String(responseBody));
                }

                @Override
                public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                    failureCallback(processError(responseStatus, error));
                }
            });
        } catch (Exception e) {
            // If building or sending the entity throws, the error is logged and goes to the
            // failure callback, which also closes the progress dialog.
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }
    }

    void executeAsyncJsonPost() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://registration.example/connect/v4_5_3/api/api.php");
        if (requestParams != null)
            AppLogger.log("ParamsBuilder :=> " + requestParams.toString());

        try {
            // If requestParams is null, toString throws a NullPointerException here, and the catch
            // below turns it into the "Invalid json" failure.
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            httpClient.post(context, "https://registration.example/connect/v4_5_3/api/api.php", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                    AppLogger.log("Response Status :=> " + responseStatus);
                    AppLogger.log("Response Body :=> " + new String(responseBody));
                    callbackSuccess(new String(responseBody));
                }

                @Override
                public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                    failureCallback(processError(responseStatus, error));
                }
            });
        } catch (Exception e) {
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }

    }

    void executeAsyncJsonDelete() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://registration.example/connect/v4_5_3/api/api.php");
        if (requestParams != null)
            AppLogger.log("ParamsBuilder :=> " + requestParams.toString());

        try {
            StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");
            // DELETE that carries the JSON body as an entity, which a plain DELETE call could not
            // send.
            httpClient.delete(context, "https://registration.example/connect/v4_5_3/api/api.php", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                    AppLogger.log("Response Status :=> " + responseStatus);
                    AppLogger.log("Response Body :=> " + new String(responseBody));
                    callbackSuccess(new String(responseBody));
                }

                @Override
                public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                    failureCallback(processError(responseStatus, error));
                }
            });
        } catch (Exception e) {
            AppLogger.error("Invalid json", e);
            failureCallback("Invalid json");
        }
    }

    void executeAsyncGet() {
        AppLogger.log("========= API Call =========");
        AppLogger.log("URL :=> " + "https://registration.example/connect/v4_5_3/api/api.php");
        if (params != null)
            AppLogger.log("ParamsBuilder :=> " + params.toString());

        // For GET, the client appends params to the URL as a query string.
        httpClient.get(context, "https://registration.example/connect/v4_5_3/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseStatus, Header[] headers, byte[] responseBody) {
                AppLogger.log("Response Status :=> " + responseStatus);
                AppLogger.log("Response Body :=> " + new String(responseBody));
                callbackSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int responseStatus, Header[] headers, byte[] responseBody, Throwable error) {
                failureCallback(processError(responseStatus, error));

                // Without a failure callback, failureCallback drops the message, so the raw
                // throwable is at least logged here.
                if (failCallback == null) {
                    AppLogger.log("Error in API : " + error);
                }
            }
        });
    }

    /**
     * Maps well-known statuses to fixed texts. Status 0 is what the handler reports when no HTTP
     * response came back. Any other status falls to the last branch, e.g. 500 gives "Status Code:
     * 500", then CRLF and the throwable's localized message.
     */
    String processError(int responseStatus, Throwable error) {
        String message;
        if (responseStatus == 0) {
            message = "Internet is required to login. Please check your settings and try again.";
        } else if (responseStatus == 408) {
            message = "Low network connectivity or timeout.";
        } else if (responseStatus == 404) {
            message = "The requested page could not be found but may be available again in the future";
        } else if (responseStatus == 503) {
            message = "The server is currently unavailable (overloaded or down)";
        } else {
            message = "Status Code: " + responseStatus + "\r\n" + error.getLocalizedMessage();
        }
        return message;
    }

    /**
     * The dialog is closed before the callback so the caller's UI is no longer blocked. With no
     * failCallback set, the message goes nowhere.
     */
    void failureCallback(String errorMessage) {

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (failCallback != null)
            failCallback.onFail(errorMessage);
    }

    /**
     * Any exception from closing the dialog is swallowed, so parsing still runs.
     */
    void callbackSuccess(String response) {

        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {

        }

        try {
            // parse() runs on the parser before the body is fed through its SAX handler. The
            // parsed values stay on the same parser object passed to the success callback.
            parser.parse();
            Xml.parse(response, parser.getHandler());
            // With isHandleApiError true the callback is called directly; with false it is called
            // only when set. Either way, an exception thrown inside the callback lands in the
            // catch below like a parse error.
            if (isHandleApiError) {
                successCallback.onSuccess(parser);
            } else {
                if (successCallback != null)
                    successCallback.onSuccess(parser);
            }
        } catch (Exception e) {
            // Parse and callback errors go to failCallback as the raw exception message, or else
            // to a dialog that needs context to be an AppCompatActivity.
            if (failCallback != null)
                failCallback.onFail(e.getMessage());
            else
                showMessageDialog("Error", e.getLocalizedMessage());
        }
    }

    /**
     * Matches responseDetail case-insensitively against known codes and picks a string resource
     * for each. An unknown code is appended to the generic text, e.g. "Something strange happened.
     * X". The instanceof test is false only when parser is null.
     */
    void hadleAPIError() {
        String errorMessage = "Something strange happened.";
        if (parser instanceof BaseXmlResponse) {
            if (parser.responseDetail.equalsIgnoreCase("INVALID"))
                errorMessage = context.getString(R.string.invalid_login);

            else if (parser.responseDetail.equalsIgnoreCase("NOTLOGGEDIN"))
                errorMessage = context.getString(R.string.you_are_logged_out);
            else if (parser.responseDetail.equalsIgnoreCase("OFFLINE"))
                errorMessage = context.getString(R.string.logged_in_another_device);
            else if (parser.responseDetail.equalsIgnoreCase("ALREADYLOCKED"))
                errorMessage = context.getString(R.string.logged_in_already_locked);
            else
                errorMessage = "Something strange happened. " + parser.responseDetail;
        }

        Snackbar.make(null, errorMessage, Snackbar.LENGTH_LONG).show();
        // The same message shown to the user is also passed to the failure callback when one is
        // set.
        if (failCallback != null)
            failCallback.onFail(errorMessage);

    }

    /**
     * The cast means context must be an AppCompatActivity for error dialogs to appear.
     */
    void showMessageDialog(String title, String message) {
        new MessageUtil((AppCompatActivity) context).showMessageDialog(title, message);
    }
}
