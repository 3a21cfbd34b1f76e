/*
 * Picks an error log code for an exception by its type, checking IOException, JSONException,
 * ParseException and Android's SQLException in that order. Anything else, including null, gets
 * E100.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.database.SQLException;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Codes of the error logs, by the kind of exception.
 */
public class ErrorConstants {

    public static final String NETWORK_ERROR = "E101";
    public static final String JSON_ERROR = "E102";
    public static final String DATE_ERROR = "E103";
    public static final String DATABASE_ERROR = "E104";
    public static final String GENERAL_ERROR = "E100";

    public static String getErrorCode(Exception ex) {
        // instanceof matches subclasses too, so every IOException subtype counts as a network
        // error.
        if (ex instanceof IOException) {
            return NETWORK_ERROR;
        }
        if (ex instanceof JSONException) {
            return JSON_ERROR;
        }
        if (ex instanceof ParseException) {
            return DATE_ERROR;
        }
        if (ex instanceof SQLException) {
            return DATABASE_ERROR;
        }
        return GENERAL_ERROR;
    }
}
