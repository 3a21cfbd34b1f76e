package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.Navigations;
import com.solvovo.eventanalytics.sdk.service.SyncService;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is responsible for creating activation source by reading data from the activation info json.
 */
public class ActivationSource implements Serializable {

    /**
     * Fixed serial ID. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6036093114612986761L;

    /** Navigation entries */
    public ArrayList<Navigations> events;

    /**
     * -1 means no status was set. ActivationInfo sets 0 to 3 from the server response.
     */
    private int status_Flag = -1;

    private String MSG = "";

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public void setStatus(int status) {
        this.status_Flag = status;

    }

    public int geStatuse() {
        return status_Flag;
    }

    // Key of the response status
    public static final String status = "status";

    // this is event name
    public static final String EventName = "EventName";

    // this is Event logo url
    public static final String LogoURL = "LogoURL";

    // Event ID
    public static final String EventID = "EventID";

    // Sync interval
    public static final String SyncInterval = "SyncInterval";

    // App secret key
    public static final String AppSecretKey = "AppSecretKey";

    // This is the UpdateCounter/commmunication counter
    public static final String UpdateCounter = "UpdateCounter";

    // This is UpdateCounter/commmunication counter to be stored on client side
    public static final String UpdateCounterSave = "ActivationUpdateCounter";

    // Navigations
    public static final String Navigations = "Navigations";

    // Title
    public static final String Title = "Title";

    // Menu image url
    public static final String ClickImageUrl = "MenuImageUrl";

    // Event content
    public static final String EventContent = "EventContent";

    // Action Type
    public static final String ActionType = "ActionType";

    // Action Page Call to Action
    public static final String CTA = "CTA";

    // Sort Order
    public static final String SortOrder = "SortOrder";

    // options
    public static final String Content = "Content";

    /**
     * Returns this when new info was stored. Returns null when the update counter matches the
     * stored one, and in that case nothing is written.
     */
    public ActivationSource activationInfoParser(Context context, JSONObject json) throws JSONException {
        // Plain text replace on the whole JSON. This renames the server key so the counter is read
        // under the same key it is stored under locally. For example, {"UpdateCounter":5} becomes
        // {"ActivationUpdateCounter":5}.
        JSONObject jsonObject = new JSONObject(json.toString().replace("UpdateCounter", "ActivationUpdateCounter"));

        if (!isNewActivationInfo(context, jsonObject)) {
            // Do not parse if the information is not new.
            return null;
        }

        // Read current event ID from the database.
        EventAnalyticsClientDB clientDB = EventAnalyticsClientDB.getInstance(context);
        // values[0] is the stored event ID. Integer.valueOf throws NumberFormatException if it is
        // not numeric. With no stored row the ID stays -1.
        String[] values = clientDB.getEventIDAndActivationCode();

        int currentEventID = -1;
        if (values != null)
            currentEventID = Integer.valueOf(values[0]);

        // Check whether the server sends a different event than the stored one.
        if (jsonObject.has(EventID)) {
            // With no stored event, currentEventID is -1, so any new ID differs and deletion is
            // called with -1.
            int newEventId = jsonObject.getInt(EventID);
            // if current eventID and new Event ID same then no need
            // to delete the previous eventId otherwise delete the prevois event
            // from all stores and parse the new information
            if (newEventId != currentEventID) {
                // delete the preivous eventID from all stores
                clientDB.deletedDataBaseOnEventID(currentEventID);
            }
        }

        // AppSecretKey and EventID are read with getString, so a payload missing either throws
        // JSONException here even though EventID was optional above. For event 42 the key is
        // stored under "AppSecretKey(42)".
        EventPreferenceData.setAppSecretKey(
                jsonObject.getString(AppSecretKey),
                AppSecretKey + "(" + jsonObject.getString(EventID) + ")", context);
        

        // Save the Event NAme.
        linearTrascations(context, jsonObject, EventName,
                VariableType.STRING);

        // Save the Sync Interval
        linearTrascations(context, jsonObject, SyncInterval,
                VariableType.INTEGER);

        // Save the Communication counter
        linearTrascations(context, jsonObject, UpdateCounterSave,
                VariableType.INTEGER);

        // Save the EventID
        linearTrascations(context, jsonObject, EventID,
                VariableType.STRING);

        // Save the LAST_ACTIVATION_ENTRY_UPDATE date.
        EventPreferenceData.setLastSyncDateForActivationInfo(
                SyncService.getUTCtime(), context);

        return this;
    }

    private boolean isNewActivationInfo(Context context,
                                        JSONObject json_response) throws JSONException {
        // A payload without the counter is never treated as new, so it is never stored. With 5
        // stored, a server value of 5 gives false, and 6 or 4 gives true.
        if (json_response.has(UpdateCounterSave)) {

            // The information is new only when the stored and received update counters differ.
            int localUpdateCounter = EventPreferenceData.getKeyIntValue(UpdateCounterSave,
                    context);
            int serverUpdateCounter = json_response.getInt(UpdateCounterSave);

            if (localUpdateCounter != serverUpdateCounter) {
                return true;
            }
        } else {
            return false;
        }
        return false;

    }

    /**
     * A null or empty list writes nothing, not even the last sync date.
     */
    private void setNavigationInfo(ArrayList<Navigations> navigations, Context context) {

        // Validate
        if (navigations != null && navigations.size() > 0) {
            // Save Navigations to SP, All details have been parsed by this point.
            EventPreferenceData.setActivationArray(navigations, context);
            // Save the LAST_ACTIVATION_ENTRY_UPDATE date.
            EventPreferenceData.setLastSyncDateForActivationInfo(SyncService.getUTCtime(), context);
        }
    }

    /**
     * Different type of values that can be stored or retrieved.
     */
    public static enum VariableType {

        /** Value is in Integer format */
        INTEGER,

        /** Value is in String format */
        STRING;
    }

    /**
     * Put a json key,value pair to Event Preference
     * 
     * @param jsonObject
     * @param key
     * @param variableType
     * @throws JSONException
     */
    public void linearTrascations(Context context, JSONObject jsonObject, String key,
                                             VariableType variableType) throws JSONException {
        // A missing key leaves the previously stored value in place. For INTEGER, a non-numeric
        // value makes getInt throw JSONException.
        if (jsonObject.has(key)) {

            if (variableType.equals(VariableType.STRING)) {

                EventPreferenceData.setKeyStringValue(key,
                        jsonObject.getString(key), context);
            }

            if (variableType.equals(VariableType.INTEGER)) {

                EventPreferenceData.setKeyIntValue(key,
                        jsonObject.getInt(key), context);
            }
        }
    }


}
