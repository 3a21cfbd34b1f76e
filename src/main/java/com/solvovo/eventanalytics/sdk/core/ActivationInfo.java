package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.CallService;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationInfo{

	private static final String TAG = "ActivationInfo";
	Context context;

	/**
	 * This function builds the request headers, calls the service and passes the
	 * response to the parser method.
	 * 
	 * @return ActivationSource, or null if the request failed
	 * @throws InterruptedException
	 * @throws JSONException
	 */
	public ActivationSource getActivationInfo(Context context) throws JSONException, InterruptedException {

		HashMap<String, String> headers = new HashMap<String, String>();

		String activationCodeTemp = EventPreferenceData.getKeyStringValue("activationCodeTemp", context);
		headers.put("content-type", "application/json");
		headers.put("securitykey", "YOUR_SECURITY_KEY");
		headers.put("activationcode", activationCodeTemp);
		headers.put("AppType", "SDK");

		ActivationSource activationSource = null;
		
			String response;

			try {
				// Sends an empty body with a 60000 ms timeout. An IOException is only logged, so
				// callers get null for a failed request as well as for an empty response.
				response = CallService.getResponse("", "https://data.example/generic-app/activations", true, 60000, headers, 0);
				activationSource = getParsedData(response, context);
			} catch (IOException e) {
				Logger.ed(context, e);
			}

		return activationSource;
	}

	/**
	 * This function parses the service response.
	 * 
	 * @param response
	 * @return ActivationSource, or null for an empty response
	 * @throws JSONException
	 */
	private ActivationSource getParsedData(String response, Context context) throws JSONException {

		// A null response returns null here, and an empty string returns null at the end. Only a
		// non-empty body produces an ActivationSource.
		if (response == null) {
			return null;
		}

		ActivationSource activationSource = new ActivationSource();

		// initializing the activation info parsing process
		if (response != null && !response.isEmpty()) {
			JSONObject jsonObj = new JSONObject(response);

			// A body without both "msg" and "status", or with a status outside 0 to 3, still
			// returns an ActivationSource whose status stays at its initial -1.
			if (jsonObj.has("msg") && jsonObj.has("status")) {

				if (jsonObj.getInt("status") == 1) {
					activationSource.setStatus(1);
					// For status 1, "msg" holds a JSON document as a string, so it is parsed a
					// second time. The parser's return value is ignored, so status stays 1 even
					// when the info is not new.
					activationSource.activationInfoParser(context, new JSONObject(jsonObj.getString("msg")));
				}
				if (jsonObj.getInt("status") == 0) {
					activationSource.setStatus(0);
					activationSource.setMSG(jsonObj.getString("msg"));
					activationSource.setStatus(0);

				}
				if (jsonObj.getInt("status") == 2) {
					activationSource.setMSG(jsonObj.getString("msg"));
					activationSource.setStatus(2);

				}
				if (jsonObj.getInt("status") == 3) {
					activationSource.setMSG(jsonObj.getString("msg"));
					activationSource.setStatus(3);

				}

			}
			return activationSource;
		}
		return null;
	}

	
}
