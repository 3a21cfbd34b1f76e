/*
 * Packages one error for reporting as a code, message text and the UTC time of construction. The
 * Exception and Throwable constructors store the full printed stack trace as the message, while
 * the String constructor stores the text as given.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorLog {
    String errCode;
    String errMessage;
    String errLogTime;

    public ErrorLog(String code, Exception msg) {
        errCode = code;
        this.errMessage = getErrorStack(msg);
        // The timestamp is taken when the log object is built, not when the error was raised.
        this.errLogTime = Utils.getUTCtime(Utils.getProximityDateTimeNow());
        setErrLogTime(errLogTime);
    }

    public void setErrLogTime(String errLogTime) {
        this.errLogTime = errLogTime;
    }

    public ErrorLog(String code, Throwable msg) {
        errCode = code;
        this.errMessage = getErrorStack(msg);
        this.errLogTime = Utils.getUTCtime(Utils.getProximityDateTimeNow());
        setErrLogTime(errLogTime);
    }

    public ErrorLog(String code, String msg) {
        errCode = code;
        this.errMessage = msg;
        this.errLogTime = Utils.getUTCtime(Utils.getProximityDateTimeNow());
        setErrLogTime(errLogTime);
    }


    /**
     * Renders the stack trace into a string through a StringWriter; Exception arguments bind to
     * this overload rather than the Throwable one because it is the more specific match.
     */
    public static String getErrorStack(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

    private String getErrorStack(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }
}
