package com.solvovo.eventanalytics.sdk.modal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One error log upload: its rows, the request built around them and the last row's ID, up to
 * which the rows are flushed once sent. The ID stays 0 when there are no rows.
 */
public class ErrorLogData {

    private int errorID;
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    public int getErrorID() {
        return errorID;
    }

    public void setErrorID(int errorID) {
        this.errorID = errorID;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
