package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;
import android.os.Build;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.CallService;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is responsible for requesting the event information and creating the event source from the response.
 */
public class EventInfo {

    /**
     * This function builds the request headers, calls the service and passes the response to the parser method.
     * 
     * @return EventSource
     * @throws JSONException
     */
    public EventSource getEventInfo(String applicationID,
                                    String activationCode, String repName, String isDeviceInfoDelivered,
                                    String eventID,Context context) throws JSONException {

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("appid",
                Constants.getApiKey(eventID,context));
        headers.put("content-type",
                "application/json");
        headers.put("deviceType",
                "android");
        headers.put("deviceid",
        		Utils.getDeviceID(context));
        headers.put("activationcode", activationCode);
        // Only repName is converted from null to an empty string. The cast throws
        // ClassCastException for a non-String value.
        headers.put("repname", ifValueNull(repName));
        headers.put("isdeviceinfo", isDeviceInfoDelivered);
        headers.put("eventid", eventID);

        String requestBody = "";

        // isDeviceInfoDelivered must not be null. Only "1", in any case, sends the device info
        // JSON. Any other value sends an empty body. If building the JSON fails, the body is null.
        if (isDeviceInfoDelivered.equalsIgnoreCase("1")) {
            requestBody = getDeviceInfoJson(context);
        }

        EventSource eventSource = null;

        try {
            String response = CallService.getResponse(requestBody,
                    Constants.getEventInfoURL(eventID,context), true, 60000, headers, 0);
            eventSource = getParsedData(response, context);
        } catch (IOException e) {
            // Unlike ActivationInfo, an IOException here is not logged. It returns null straight
            // away.
            return null;
        }

        return eventSource;
    }

    /**
     * Returns an empty string for null, otherwise the value as a string.
     */
    private static String ifValueNull(Object value) {
        if (value == null) {
            return "";
        } else {

            return (String) value;
        }
    }

    /**
     * This function builds the device information json.
     * 
     * @return String, or null if the json can't be built
     */
    private static String getDeviceInfoJson(Context context) {
        JsonBuilder.Builder jsonBuilder = new JsonBuilder.Builder(context);

        try {
            jsonBuilder.put("DM", Build.MODEL);
            jsonBuilder.put("SV", Build.VERSION.RELEASE);
            jsonBuilder.put("MF", Build.MANUFACTURER);
            jsonBuilder.put("CC", Utils.getCountryCode(context));
            String address =Utils.getLocalIpAddress();
            // The "IP" key is left out entirely when no local address is found.
            if(address !=null){
            	jsonBuilder.put("IP", address);
            }
            jsonBuilder.put("SR", Utils.getScreenResolution(context));
            jsonBuilder.put("LG", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            return null;
        }

        return jsonBuilder.toString();
    }

    /**
     * This function parses the service response.
     * 
     * @param response
     * @return EventSource, or null if the request was not successful
     * @throws JSONException
     */
    private EventSource getParsedData(String response, Context context)
            throws JSONException {

        // Null and empty responses both yield null.
        if (response == null) {
            return null;
        }

        EventSource eventSource = new EventSource();

        // initializing the event entry parsing process
        if (response != null && !response.isEmpty()) {
            JSONObject jsonObj = new JSONObject(response);

            if (jsonObj.has("msg")
                    && jsonObj.has("status")) {

                // Only status 1 returns a non-null source. Status 0, any other status, and a
                // response missing keys all return null, so the MSG and status set on those paths
                // never reach the caller.
                if (jsonObj.getInt("status") == 1) {
                    eventSource.eventParser(context,
                            new JSONObject(jsonObj.getString("msg")));
                    
                    // Reset the login status flag.
                    EventPreferenceData.setKeyBooleanValue("LoginStatus", false, context);
                    // After a successful parse, LoginStatus is cleared and the device-info flag is
                    // stored as "0".
                    EventPreferenceData.setIsDeviceInfoDelieverd("0", context);

                    
                    eventSource.setStatus_Flag(1);

                    return eventSource;
                }
                if (jsonObj.getInt("status") == 0) {

                    eventSource.setStatus_Flag(0);
                    if (jsonObj.has("msg")) {
                        eventSource.setMSG(jsonObj.getString("msg"));
                    } else {
                        eventSource.setMSG("Server Error");
                    }
                    return null;
                }
                eventSource.setStatus_Flag(0);
                eventSource.setMSG("Server Error");

            } else {
                eventSource.setStatus_Flag(0);
                eventSource.setMSG("Server Error");
            }

        }
        return null;
    }

}
