package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.ErrorLogScheduler;
import com.solvovo.eventanalytics.sdk.utils.ErrorConstants;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Logger {

	/**
	 * Function called from SDK. We create a error log here and save that to
	 * local storage.
	 * 
	 * @param context
	 * @param ex
	 */
	public static synchronized void ed(Context context, Exception ex) {
		if (context != null) {
			saveError(context, getErrorStack(ex), ErrorConstants.getErrorCode(ex));
		}
	}

	/**
	 * method to save error to local DB
	 * 
	 * @param context
	 * @param errorMessage
	 * @param ec
	 */
	private static void saveError(Context context, String errorMessage, String ec) {
		// Read before the duplicate check because the upload below always needs them.
		String evId = EventPreferenceData.getEventID(context);
		String apiKey = EventPreferenceData.getActivationCode(context);
		EventAnalyticsClientDB eventAnalyticsClientDB = EventAnalyticsClientDB.getInstance(context);
		// A log is stored unless both the message and the code equal the last saved pair.
		if (!errorMessage.equalsIgnoreCase(EventPreferenceData.getErrorMassage(context))
				|| !ec.equalsIgnoreCase(EventPreferenceData.getErrorCode(context))) {
			EventPreferenceData.saveErrorLogMsgAndCode(errorMessage, ec, context);
			eventAnalyticsClientDB.addErrorLog(ec, errorMessage, Utils.getUtcTimeInMillis(), apiKey);
		}
		// The upload is scheduled on every call, including for errors that were not stored.
		uploadErrorLogDataToServer(context, eventAnalyticsClientDB, evId, apiKey);
	}

	/**
	 * upload error log to server here
	 * 
	 * @param eventAnalyticsClientDB
	 * @param evId
	 * @param apiKey
	 */
	private static void uploadErrorLogDataToServer(Context context, EventAnalyticsClientDB eventAnalyticsClientDB,
			String evId, String apiKey) {
		ErrorLogScheduler.getThreadInstance().startTaskForErrorDataUpload(context, eventAnalyticsClientDB, evId,
				apiKey);
	}

	/**
	 * fetch stack trace from exception, expects a exception object
	 * 
	 * @param e
	 * @return string of stack trace
	 */

	private static String getErrorStack(Exception e) {
		Writer eResult = new StringWriter();
		PrintWriter printWriter = new PrintWriter(eResult);
		e.printStackTrace(printWriter);
		String stacktrace = eResult.toString();
		return stacktrace;
	}

	/**
	 * fetch stack trace from exception, expects a throwable object
	 * 
	 * @param e
	 * @return string of stack trace
	 */
	private static String getErrorStack(Throwable e) {
		Writer eResult = new StringWriter();
		PrintWriter printWriter = new PrintWriter(eResult);
		e.printStackTrace(printWriter);
		String stacktrace = eResult.toString();
		return stacktrace;
	}

}
