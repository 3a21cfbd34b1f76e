/*
 * Persists SDK state in Android SharedPreferences: event and activation settings, sync dates,
 * counters, reminder and snooze counts, and lists of ranges, navigations, events and exhibitor
 * info that ObjectSerializer turns into strings. Most values go to the store named
 * EVENT_PREFERENCE_DATA. The app secret, event URL and event API key go to
 * EVENT_PREFERENCE_DATA_SET, and the navigation list goes to its own store. The generic string,
 * boolean and int accessors accept only keys on fixed lists and quietly ignore any other key; for
 * such keys the getters return null, false or -1. Reading an unreadable event list marks the data
 * connection status false and asks EventScheduler to sync again.
 */
package com.solvovo.eventanalytics.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.estimote.sdk.Region;
import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.EventSource;
import com.solvovo.eventanalytics.sdk.core.ObjectSerializer;
import com.solvovo.eventanalytics.sdk.service.Events;
import com.solvovo.eventanalytics.sdk.service.ExhibitorInfo;
import com.solvovo.eventanalytics.sdk.service.Navigations;
import com.solvovo.eventanalytics.sdk.service.Range;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every member except getUniqueTimeStamp is static, so callers pass a Context on each call instead
 * of keeping an instance.
 */
public class EventPreferenceData
{
	// URL in shared preference 
	public static final String	url_EventID		=	"URL_EventID";
	public static final String	apiKey_EventID	=	"APIKEY_EventID";

	//////////////////////////////// Event Keys/////////////////////////////////////////////////////////////////////

	public static final String KEY_EVENTNAME							=	"EventName";

	public static final String KEY_EVENT_FINISHED						=	"IsEventFinished";

	public static final String KEY_EVENT_DATE_TIME_STOP					=	"StopTime";

	public static final String KEY_EVENT_DATE_TIME_START				=	"StartTime";

	/**
	 * Has the same value as KEY_EVENTID, so both name one stored entry, and getEventID reads what
	 * setKeyStringValue writes under KEY_EVENTID.
	 */
	public static final String KEY_EVENT_ID								=	"EventID";

	public static final String KEY_EVENTID								=	"EventID";
	
	public static final String KEY_IS_EVENT_INFO_LOCKED					=	"IsEventLocked";
	
	public static final String KEY_EVENT_DATA_CONNECTION_STATUS			=	"EventDataConnectionStatus";
	
	public static final String KEY_LAST_SYNC_DATE						= "LastSyncDate";
	
	public static final String KEY_LAST_SYNC_DATE_FOR_ACTIVATIONINFO	= "LastSyncDateForActivationInfo";


	/**
	 * The stored entry is named "UserID"; LogOut clears exactly this entry.
	 */
	public static final String KEY_EXHIBITORID							=	"UserID";  

	public static final String KEY_UNIQUE_TIME_STAMP					= "uniquetimestamp";

	public static final String KEY_APPLICATION_ID						= "eventKey";

	public static final String KEY_CURRENT_PRIVACY_OPTION				= "currentPrivacyOption";

	public static final String KEY_PROXIMITY_UUID						=	"ProximityUUID";
	
	public static final String KEY_DEVICE_UNIQUE_ID						=	"DeviceUniqueId";

	public static final String KEY_MAJOR_RANGE							=	"MajorRange";

	/**
	 * Has the same value as KEY_UPDATECOUNTER, so both constants address one stored int.
	 */
	public static final String KEY_UPDATE_COUNTER						=	"UpdateCounter";
	
	public static final String KEY_UPDATE_SAVE_COUNTER					=	"ActivationUpdateCounter";


	public static final String KEY_EVENT_SECRET_KEY						=	"EventSecretKey";   

	public static final String KEY_DTS									=	"DTS";

	public static final String KEY_STATUS     							= 	"status";

	public static final String ERROR_CODE 								= 	"ErrorCode";

	public static final String ERROR_MSG 								= 	"ErrorMassage";

	public static final String DEACTIVE_ACTIVATION_MSG 					= 	"DeActiveActivationMSG";

	public static final String KEY_COMPELETE_JSON						= "completeJson";
	
	public static final String KEY_ERROR_CODE							= "errorCode";
	
	public static final String KEY_ERROR_MSG							= "errorMessage";
	
	public static final String KEY_LOGOURL								= "LogoURL";
	
	public static final String CLICKIMAGEURL							= "MenuImageUrl";
	
	public static final String KEY_EVENTCONTENT							= "EventContent";
	
	public static final String KEY_REDIS_DB								= "RedisDB";
	
	public static final String KEY_SYNC_FLAG							= "SyncFlag";
	
	public static final String KEY_EXPIREEVENTFLAG						= "ExpireEventFlag";
	
	public static final String KEY_BLUETOOTH_NOTIFIER					= "BlueToothNotifier";
	
	public static final String KEY_CTA									= "CTA";
	
	public static final String KEY_ACTIONTYPE							= "ActionType";
	
	/**
	 * setKeyBooleanValue and getKeyBooleanValue check the literal "messageShown" rather than this
	 * constant, so the two must be kept equal by hand.
	 */
	public static final String KEY_WELCOME_MESSAGE_SHOWN				= "messageShown";

	//////////////////////////////// Activation Keys/////////////////////////////////////////////////////////////////////

	public static final String KEY_ACTIVATION_CODE 						=	"activationCode";

	public static final String KEY_ACTIVATION_CODE_TEMP 				=	"activationCodeTemp";
	
	public static final String KEY_ANDROID_THRESHOLD_MAX 				=	"AndroidThresholdMaxRecords";
	
	/**
	 * getThreasholdRSSI falls back to -90 when this is missing, but getKeyIntValue falls back to
	 * 20 for the same key.
	 */
	public static final String RSSI_THRESHOLD 			 				=	"AndroidThresholdRSSI";

	public static final String KEY_MAX_PUSH_INTERVAL 	 				=	"PushIntervalInSeconds";

	public static final String KEY_MAX_BEACON_DATA 	 					=	"MaxItemsForBeaconData";

	public static final String KEY_MAX_ERROR_DATA 	 					=	"MaxItemsForError";
	
	public static final String KEY_SCAN_PERIOD 	 						=	"ScanPeriodInMilliSeconds";
	
	public static final String KEY_SCAN_WAIT_PERIIOD 	 				=	"ScanWaitPeriodInMilliSeconds";
	
	public static final String KEY_BECONDATA_THRESHOLD 	 				=	"MaxItemsForBeaconDataDuringThreshold";

	public static final String KEY_WEB_VIEW_URL          				=	"WebViewURL";

	public static final String KEY_IS_REMIND_ME          				=	"IsRemindMe";

	public static final String KEY_HOST         		 				=	"keyHost";
	
	public static final String KEY_SYNCINTERVAL							=	"SyncInterval";
	
	public static final String KEY_GIP										=	"GZip";
	
	public static final String KEY_ALLOW_DASHBOARD							=	"AllowDashboard";
	
	public static final String KEY_SORTORDER								=	"SortOrder";
	
	public static final String KEY_SDK_ACTVIVE_STATUS						=	"LoginStatus";
	
	public static final String KEY_TITLE									=	"Title";

	public static final String KEY_APPSECRETKEY   						= "AppSecretKey";

	public static final String KEY_DEVICE_INFO_DELEVIERD				= "isDeviceInfoDelvired";
	
	//////////////////////////////// Local Notification ////////////////////////////////////////////////////////

	public static final String KEY_LOCAL_NOTIFICATION_SUCCESS 				=	"LocalNotificationSuccessMessage";

	public static final String KEY_LOCAL_NOTIFICATION_BLUETOOTH		 		=	"LocalNotificationBluetoothMessage";

	public static final String KEY_LOCAL_NOTIFICATION_LOCATION 				=	"LocalNotificationLocationMessage";

	public static final String KEY_LOCAL_NOTIFICATION_BLUETOOTH_AND_LOCATION=	"LocalNotificationLocationAndBluetoothMessage";

	public static final String KEY_NAVIGATIONS								= "Navigations";

	/////////////////////////////  Exhibitor data ///////////////////////////////////////////////////////////////


	public static final String KEY_ENCRYPTED_ID   	   					= "encryptedeventKey";

	public static final String KEY_EXHIBITOR_INFO   	   				= "keyPrivacyOptions";

	public static final String KEY_SNOOZ_INTERVAL						= "SnoozeIntervalInSeconds";

	public static final String KEY_REP_NAME_TEMP						= "repNameTemp";

	public static final String KEY_REP_NAME							= "repName";
	
	public static final String KEY_REMINDER_TRIES						= "ReminderTries";
	
	public static final String KEY_CONNECTION_TIME_OUT_INTERVAL			= "TimeOutInterval";
	
	public static final String KEY_ISCURRENTVISITORALLOWED				= "IsCurrentVisitorAllowed";
	
	public static final String KEY_CURRENTVISITOREXPIRATIONTIMEINSEC	= "CurrentVisitorExpirationTimeInSec";

	////////////////////////////// SharedPreferences /////////////////////////////////////////////////////////////////////

	public static final String EVENT_PREFERENCE_DATA 					=	"EventUserPreferenceData";
	
	/**
	 * A separate store from EVENT_PREFERENCE_DATA; resetAll and clearAllSharedPreferencesData
	 * clear only the other store, so the entries here survive them.
	 */
	public static final String EVENT_PREFERENCE_DATA_SET 				=	"EventUserPreferenceDataSET";

	public static final String KEY_UPDATECOUNTER 				= "UpdateCounter";

	public static final String KEY_VISITMERGABLETIMEINSEC		= "VisitMergableTimeInSec";

	public static final String KEY_EVENTS_ARRAY 				= "EventsArray";

	//////////////////////////////////////////Exhibitor page  /////////////////////////////////////////////////////////////////////////

	public static final String KEY_CONTENT 						= "Content";

	public static final String KEY_DATE_WISE_DATA 				= "DateWiseData";

	//////////////////////////////////////// Sdk shared preferences /////////////////////////////////////////////////////////////////////////

	public static final String ACTIVATIONINFO_NAVIGATIONS_PREFERENCE_DATA 			= 	"NavigationsPreferenceData";

	/**
	 * The range list lives in EVENT_PREFERENCE_DATA, while the navigation list is written to
	 * ACTIVATIONINFO_NAVIGATIONS_PREFERENCE_DATA, so clearing the main store removes ranges but
	 * keeps navigations.
	 */
	public static final String KEY_RANGE_ARRAY 					=	"RangesArray";

	public static final String KEY_NAVIGATIONS_ARRAY 			=	"NavigationsArray";

	public static final String KEY_ADVERTISING_ID				= "AdvertisingID";
	
	/**
	 * Fallback that getKeyIntValue returns for most keys on its list when nothing is stored, for
	 * example 20 for a scan period that was never saved.
	 */
	public static final int DEFAULT_SOONZ_INTERVAL_TRIES 				= 	20;

	/**
	 * Fallback for reminder tries in getKeyIntValue, so a missing value reads as zero tries left.
	 */
	public static final int DEFAULT_REMINDER_TRIES 						= 	0;

	/**
	 * Shared static array that getRegions replaces on every call, so all callers see the result of
	 * the latest call.
	 */
	public static Region []regions;
	public static final String KEY_MEASUREDPOWERFORDISTANCEFORMULA	=	"MeasuredPowerForDistanceFormula"; 
	public static final String KEY_COEFFICIENTFORDISTANCEFORMULA	=	"CoefficientForDistanceFormula";
	public static final String KEY_GEN2TOGEN1COEFFICIENT			=	"Gen2ToGen1Coefficient";
	public static final String KEY_GEN2TOGEN1INTERCEPT				=	"Gen2ToGen1Intercept";
	public static final String KEY_THRESHOLDPOINTCOUNTTOMARKENTRY	=	"ThresholdPointCountToMarkEntry";
	public static final String KEY_BLE_ERROR_LOGGED					= "BLE_ERROR_LOGGED";
	public static final String KEY_TRILATERATIONMINRSSITHRESHOLD	=	"TrilaterationMinRssiThreshold";
	public static final String KEY_TRILATERATIONMAXRSSITHRESHOLD	=	"TrilaterationMaxRssiThreshold";
	public static final String KEY_VIRTUALRADIUS					=	"VirtualRadius";
	
	SharedPreferences metaPreferences = null;
	public EventPreferenceData()
	{
		
		
	}


	// Stores the secret key under the application id
	public static void setAppSecretKey(String secretKey,String applicationId,Context mContext)
	{
		// The application id itself is the preference key, so each application id holds one secret
		// key.
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE).edit();

		// commit writes synchronously; its boolean result is not checked.
		editor.putString(applicationId, secretKey).commit();

	}

	public static String getAppSecretKey(String applicationId,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE);

		// Returns null when no secret was stored for this application id.
		return preferences.getString(applicationId, null);
	}

	/**
	 * The event id is used as the key in EVENT_PREFERENCE_DATA_SET, with no prefix.
	 */
	public static void setEventUrl(String EventId,String url,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE).edit();

		editor.putString(EventId, url).commit();

	}

	/**
	 * Writes to the same store as setEventUrl, again keyed by the raw event id.
	 */
	public static void setEventApiKey(String EventId,String EventApiKey,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE).edit();

		editor.putString(EventId, EventApiKey).commit();

	}

	public static String getEventUrl(String EventId,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE);

		return preferences.getString(EventId, null);
	}

	/**
	 * Reads the raw event id key from EVENT_PREFERENCE_DATA_SET; null when absent.
	 */
	public static String getEventApiKey(String EventId,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA_SET, Context.MODE_PRIVATE);

		return preferences.getString(EventId, null);
	}


	public static void setKeyStringValue(String key,String value,Context mContext)
	{

		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		// A null key or value writes nothing, so this method can set a string but can never remove
		// one.
		if(key != null  && value != null && mContext != null)
		{
			// The key must match one of these constants, ignoring case, and is then stored with
			// the caller's own spelling. For example "eventid" passes the check but is written as
			// "eventid", not "EventID", so getEventID will not see it. Keys not on the list, such
			// as KEY_DTS, are dropped without notice. The advertising id, Gen2ToGen1 values and
			// virtual radius are accepted here but are not on getKeyStringValue's list, so they
			// are read through their own getters.
			if(key.equalsIgnoreCase(KEY_EVENTID) || key.equalsIgnoreCase(KEY_EXHIBITORID) || key.equalsIgnoreCase(KEY_EVENT_DATE_TIME_START)
					|| key.equalsIgnoreCase(KEY_EVENT_DATE_TIME_STOP) || key.equalsIgnoreCase(KEY_EVENT_FINISHED)
					|| key.equalsIgnoreCase(KEY_EVENT_SECRET_KEY) || key.equalsIgnoreCase(KEY_ACTIVATION_CODE) || key.equalsIgnoreCase(KEY_REP_NAME)
					|| key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_SUCCESS) || key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_BLUETOOTH)
					|| key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_LOCATION) || key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_BLUETOOTH_AND_LOCATION)
					|| key.equalsIgnoreCase(KEY_WEB_VIEW_URL)  || key.equalsIgnoreCase(KEY_IS_REMIND_ME) || key.equalsIgnoreCase(KEY_CURRENT_PRIVACY_OPTION) 
					|| key.equalsIgnoreCase(KEY_ADVERTISING_ID) || key.equalsIgnoreCase(KEY_DEVICE_UNIQUE_ID) || key.equalsIgnoreCase(KEY_PROXIMITY_UUID)
					|| key.equalsIgnoreCase(KEY_DATE_WISE_DATA) || key.equalsIgnoreCase(KEY_HOST) || key.equalsIgnoreCase(KEY_UNIQUE_TIME_STAMP)
					|| key.equalsIgnoreCase(KEY_APPLICATION_ID) || key.equalsIgnoreCase(KEY_ENCRYPTED_ID) || key.equalsIgnoreCase(KEY_MAJOR_RANGE)
					|| key.equalsIgnoreCase(KEY_COMPELETE_JSON)|| key.equalsIgnoreCase(KEY_APPSECRETKEY)|| key.equalsIgnoreCase(KEY_EVENTNAME)||
					key.equalsIgnoreCase(KEY_LOGOURL) || key.equalsIgnoreCase(KEY_EVENTCONTENT) ||  key.equalsIgnoreCase(KEY_REDIS_DB)||key.equalsIgnoreCase(KEY_ACTIVATION_CODE_TEMP)||
					key.equalsIgnoreCase(KEY_GEN2TOGEN1COEFFICIENT)					||
					key.equalsIgnoreCase(KEY_GEN2TOGEN1INTERCEPT)					||
					key.equalsIgnoreCase(KEY_VIRTUALRADIUS)							||
					key.equalsIgnoreCase(KEY_REP_NAME_TEMP))
			{
				// Each accepted key is committed on its own, so a series of calls costs one
				// synchronous write each.
				editor.putString(key, value).commit();
			}
		}	
	}


	public static void setLastSyncDate(String lastSyncDate, Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
		
		if(lastSyncDate != null  && context != null)
		{
			// A null date is ignored, so an earlier sync date stays in place.
			editor.putString(KEY_LAST_SYNC_DATE, lastSyncDate).commit();
		}
	}

	public static void setLastSyncDateForActivationInfo(String syncDate, Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
			
		if(syncDate != null  && context != null)
		{
			// Kept apart from KEY_LAST_SYNC_DATE so that activation info and event data can track
			// their sync times separately.
			editor.putString(KEY_LAST_SYNC_DATE_FOR_ACTIVATIONINFO, syncDate).commit();
		}
	}
	
	public static String getLastSyncDate(Context context)
	{
		SharedPreferences preferences =  context.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		
		// Returns null until setLastSyncDate has stored a value.
		return preferences.getString(KEY_LAST_SYNC_DATE, null);
	}

	public static String getLastSyncDateForActivationInfo(Context context)
	{
		SharedPreferences preferences =  context.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		return preferences.getString(KEY_LAST_SYNC_DATE_FOR_ACTIVATIONINFO, null);
	}
	
	public static String getAdvertisingID(Context context)
	{
		SharedPreferences preferences =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS);
		// Returns an empty string rather than null when setKeyStringValue has never stored an
		// advertising id.
		return preferences.getString(KEY_ADVERTISING_ID,"");
	}

	public static void LogOut(Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		// Passing null to putString removes the entry, so only the user id is cleared and all
		// other event state stays as it was.
		editor.putString(KEY_EXHIBITORID, null).commit();
	}

	public static String getDTS(Context context)
	{

		SharedPreferences preferences =  context.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Only setDTS writes this entry, because KEY_DTS is on neither string list.
		return preferences.getString(KEY_DTS, null);

	}
	
	public static int getScanPeriod(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE);

		// Falls back to 500, which the key name gives in milliseconds, when no scan period was
		// saved.
		return preferences.getInt(KEY_SCAN_PERIOD, 500);

	}
	
	public static int getScanWaitPeriod(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE);

		// Same 500 fallback as getScanPeriod, read from a separate key.
		return preferences.getInt(KEY_SCAN_WAIT_PERIIOD, 500);

	}

	public static void setDTS(String  dts,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		if(dts != null && mContext != null)
		{
			editor.putString(KEY_DTS, dts).commit();
		}

	}

	/**
	 * Writes "UpdateCounter" without any list check. getLastUpdateCounter then falls back to 0,
	 * but getKeyIntValue on the same key falls back to 20.
	 */
	public static void setLastUpdateCounter(int UpdateCounter, Context mContext)
	{

		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		editor.putInt(KEY_UPDATECOUNTER, UpdateCounter).commit();
	}

	public static int getLastUpdateCounter(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		int preference =  preferences.getInt(KEY_UPDATECOUNTER,0);

		return preference;

	}
	
	
	/**
	 * The caller builds the key; updateReminderTries uses the event start time followed by the
	 * stop time.
	 */
	public static void setReminderUniqueKeyValue(String  key,int value,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		if(key != null && mContext != null)
		{
			editor.putInt(key, value).commit();

		}
	}

	public static int getSnoozUniqueKeyValue(String  key,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);


		// Snooze counts sit beside the reminder counts under the same key plus "_snooz". For a key
		// "AB", the reminder count is at "AB" and the snooze count at "AB_snooz".
		return preferences.getInt(key+"_snooz", 0);
	}

	public static void setSnoozUniqueKeyValue(String  key,int value,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		if(key+"_snooz" != null && mContext != null)
		{
			// A null key is joined into the string as the text "null", so it is stored under
			// "null_snooz".
			editor.putInt( key+"_snooz", value).commit();
		}
	}

	public static int getReminderUniqueKeyValue(String  key,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Returns 0 when no reminder count exists for the key.
		return preferences.getInt(key, 0);
	}


	// -------------------  Ranges -----------------------------------

	public static void setRangeArray(ArrayList<Range> rangeArray, Context mContext)
	{

		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		try {
			// If serialization throws, the stack trace is printed and nothing is put, so the
			// commit below leaves the earlier stored list unchanged.
			editor.putString(KEY_RANGE_ARRAY, ObjectSerializer.serialize(rangeArray));
		} catch (IOException e) {
			e.printStackTrace();
		}

		editor.commit();

	}

	public static ArrayList<Range> getRangesArray(Context mContext) 
	{
		SharedPreferences pref = mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS);

		try {
			// The default is an empty list, serialized, so a missing entry reads back as an empty
			// list. A stored value that cannot be deserialized lands in a catch and the method
			// returns null.
			return (ArrayList<Range>) ObjectSerializer.deserialize(pref.getString(KEY_RANGE_ARRAY, ObjectSerializer.serialize(new ArrayList<Range>())));
		} catch (IOException e) {

			e.printStackTrace();
		}catch (ClassNotFoundException e) {

			e.printStackTrace();
		}


		return null;
	}




	// -------------------  Navigations -----------------------------------

	public static void setActivationArray(ArrayList<Navigations> navigationArray, Context mContext)
	{

		// Stored in its own preference store, so clearing EVENT_PREFERENCE_DATA does not remove
		// navigations.
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(ACTIVATIONINFO_NAVIGATIONS_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
		try {
			editor.putString(KEY_NAVIGATIONS_ARRAY, ObjectSerializer.serialize(navigationArray));
		} catch (IOException e) {
			e.printStackTrace();
		}

		editor.commit();
	}

	public static ArrayList<Navigations> getNavigationArary(Context mContext)
	{
		SharedPreferences pref = mContext.getSharedPreferences(ACTIVATIONINFO_NAVIGATIONS_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS);
		// Starts with an empty list, so unlike getRangesArray this getter returns an empty list,
		// not null, when reading fails.
		ArrayList<Navigations> arrayList = new ArrayList<Navigations>();
		try {
			arrayList	= (ArrayList<Navigations>) ObjectSerializer.deserialize(pref.getString(KEY_NAVIGATIONS_ARRAY, ObjectSerializer.serialize(new ArrayList<Navigations>())));
		} catch (IOException e) {

			e.printStackTrace();
		}catch (ClassNotFoundException e) {

			e.printStackTrace();
		}
		return arrayList;

	}




	// -----------------------------------------------------------------------------------------------


	public static  void setEventArray(final ArrayList<Events> eventsArray, final Context mContext)
	{
		// Replaces the whole stored list with the given one; if serialization throws, the commit
		// below keeps the old list.
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
		try {
			editor.putString(KEY_EVENTS_ARRAY, ObjectSerializer.serialize(eventsArray));
		} catch (IOException e) {
			e.printStackTrace();
		}

		editor.commit();
	}


	public static ArrayList<Events> getEventArray(Context mContext)
	{
		SharedPreferences pref = mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS);
		ArrayList<Events> mList = new ArrayList<Events>();
		try {
			
			
			// A missing entry reads back as an empty list through the serialized empty default.
			mList = (ArrayList<Events>) ObjectSerializer.deserialize(pref.getString(KEY_EVENTS_ARRAY, ObjectSerializer.serialize(new ArrayList<Events>())));

		} catch (IOException e) {
			// An IOException returns the empty list quietly. Any other exception, such as a class
			// or cast failure, takes the recovery path below.
			e.printStackTrace();
		}catch (Exception e) {
			// Stored events could not be read back: mark the data as stale and resync
			setKeyBooleanValue(KEY_EVENT_DATA_CONNECTION_STATUS, false, mContext);
			// The stored application id is passed to the sync; getKeyStringValue returns null if
			// none has been stored.
			EventScheduler.getInstance().initialiSync(getKeyStringValue(KEY_APPLICATION_ID, mContext), mContext);
			mList = new ArrayList<Events>();
			return mList;
		}


		return mList;
	}





	// ----------------------------------------------- Event's Preferences ----------------------------------------------------------------



	public static void setExhibitorInfoArray(final ExhibitorInfo exhibitorInfo, final Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
		// Appends rather than replaces: the current list is read, the new item is added, and the
		// whole list is written back. Two stored items plus one gives three.
		ArrayList<ExhibitorInfo> infoWrappers =	getExhibitorInfoArray(mContext);

		// When the stored list is readable, a null item is skipped.
		if(exhibitorInfo != null && infoWrappers != null)
		{
			infoWrappers.add(exhibitorInfo);
		}

		// A null list means the stored value could not be read. The old contents are dropped and a
		// new list holding only this item, even a null item, is written.
		if(infoWrappers == null)
		{
			infoWrappers = new ArrayList<ExhibitorInfo>();
			infoWrappers.add(exhibitorInfo);
		}

		try {
			// As with the other lists, a serialization failure leaves the earlier stored value
			// untouched after the commit.
			editor.putString(KEY_EXHIBITOR_INFO, ObjectSerializer.serialize(infoWrappers));
		} catch (IOException e) {
			e.printStackTrace();
		}

		editor.commit();


	}

	public static ArrayList<ExhibitorInfo> getExhibitorInfoArray(Context mContext)
	{

		SharedPreferences pref = mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS);

		try {
			// Returns an empty list when nothing is stored and null when deserialization fails, so
			// callers must handle both.
			return (ArrayList<ExhibitorInfo>) ObjectSerializer.deserialize(pref.getString(KEY_EXHIBITOR_INFO, ObjectSerializer.serialize(new ArrayList<ExhibitorInfo>())));
		} catch (IOException e) {

			e.printStackTrace();
		}catch (ClassNotFoundException e) {

			e.printStackTrace();
		}


		return null;
	}
	
	//-------------------------------------------------------

	public static String getEventID(Context mContext)
	{

		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Reads the entry named "EventID", which setKeyStringValue writes under KEY_EVENTID.
		return preferences.getString(KEY_EVENT_ID, null);

	}
	
	public static String getEventName(Context mContext)
	{
		
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		
		return preferences.getString(KEY_EVENTNAME, null);
	}
	
	public static String getRepName(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		
		return preferences.getString(KEY_REP_NAME, null);
	}
	
	public static int getThreasholdRSSI(Context mContext)
	{

		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to -90 when no threshold was saved through setKeyIntValue.
		return preferences.getInt(RSSI_THRESHOLD, -90);

	}
	
	public static String getApiKeyForEventID(String accountId,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Keyed by the raw id in EVENT_PREFERENCE_DATA, not in the _SET store that getEventApiKey
		// reads, so the two getters see different entries.
		return preferences.getString(accountId, null);	
	}

	public static void setApiKeyForEventID(String eventId,String sharedKey,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		// Writes the raw id into the main store, so resetAll and clearAllSharedPreferencesData
		// remove it.
		editor.putString(eventId, sharedKey);

		editor.commit();
	}

	public static void setEventIDForName(String eventId,String urlValue,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		// Also keyed by the raw id in the main store; getEventIDForName reads it back by the same
		// key.
		editor.putString(eventId, urlValue);

		editor.commit();




	}

	public static String getEventIDForName(String sharedKey,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		return preferences.getString(sharedKey, null);

	}






	// --------------   Privacy for particular event ------------
	public static void setPrivacyForEvent(String eventId,String privacy,Context mContext)
	{

		// A prefix keeps privacy entries apart from other per-event entries; event id "42" gives
		// "EVENTIDTURNOUTNOW_42", and a null id gives "EVENTIDTURNOUTNOW_null".
		String sharedKey = "EVENTIDTURNOUTNOW"+"_"+eventId;

		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		editor.putString(sharedKey, privacy);

		editor.commit();

	}
	
	//-------------------------------------DeviceInfo
	public static void setIsDeviceInfoDelieverd(String value,Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(KEY_DEVICE_INFO_DELEVIERD, value);
		editor.commit();
	}
	
	public static String getIsDeviceInfoDelieverd(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Reads as "1" when nothing has been stored, so the default counts as already delivered.
		String privacy =  preferences.getString(KEY_DEVICE_INFO_DELEVIERD,"1");
		return privacy;
	}
	

	public static String getPrivacyForEvent(String eventId,Context mContext)
	{

		// Must build the same prefixed key as setPrivacyForEvent to find the stored value.
		String sharedKey = "EVENTIDTURNOUTNOW"+"_"+eventId;

		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		String privacy =  preferences.getString(sharedKey, null);

		return privacy;
	}

	public static void setUserForEvent(String eventId,String privacy,Context mContext)
	{

		// Uses its own prefix, so user and privacy entries for one event id never clash.
		String sharedKey = "USERTURNOUTNOW"+"_"+eventId;

		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		editor.putString(sharedKey, privacy);

		editor.commit();

	}

	public static String getUserForEvent(String eventId,Context mContext)
	{

		// Rebuilds the key exactly as setUserForEvent does; returns null when absent.
		String sharedKey = "USERTURNOUTNOW"+"_"+eventId;

		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		String privacy =  preferences.getString(sharedKey, null);

		return privacy;
	}






	public static Region[] getRegions(Context mContext)
	{
		EventSource eventSource = new EventSource();
		// The range bounds come from the stored major range string, which is read through
		// getKeyStringValue.
		EventSource.MajorRange majorRange = eventSource.new MajorRange(getKeyStringValue(EventPreferenceData.KEY_MAJOR_RANGE,mContext));

		String regionID = "RegionID";

		String uuidString = getKeyStringValue(EventPreferenceData.KEY_PROXIMITY_UUID,mContext);
		regions = null;
		// One slot per major value, inclusive at both ends: majors 1 to 3 give 3 slots. When the
		// UUID is missing, the array keeps this length with every entry null. If endingMajor is
		// below startingMajor minus one, the size is negative and the allocation throws
		// NegativeArraySizeException.
		regions = new Region[majorRange.endingMajor - majorRange.startingMajor + 1];

		if(uuidString != null)
		{
			regions = new Region[majorRange.endingMajor - majorRange.startingMajor + 1];
			
			// One region per major value in the configured range
			for (int i = 0; i <= (majorRange.endingMajor - majorRange.startingMajor); i++)
			{

				// Slot i holds major startingMajor + i, so majors 1 to 3 fill slots 0, 1 and 2
				// with majors 1, 2 and 3, each with the same UUID and no minor.
				regions[i] = new Region(regionID, uuidString, majorRange.startingMajor + i, null);
			}

		}

		// Returns the shared static array, which the next call replaces.
		return regions;
	}
	

	
	
	public static String getKeyStringValue(String key,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		// Only keys on the list below are read; any other key, even one that is stored, yields
		// null.
		if(key != null  && mContext != null)
		{
			if( key.equalsIgnoreCase(KEY_EVENTID) || key.equalsIgnoreCase(KEY_EXHIBITORID) || key.equalsIgnoreCase(KEY_EVENT_DATE_TIME_START)
					|| key.equalsIgnoreCase(KEY_EVENT_DATE_TIME_STOP) || key.equalsIgnoreCase(KEY_EVENT_SECRET_KEY) || key.equalsIgnoreCase(KEY_EVENT_FINISHED)
					|| key.equalsIgnoreCase(KEY_IS_REMIND_ME) || key.equalsIgnoreCase(KEY_CURRENT_PRIVACY_OPTION) || key.equalsIgnoreCase(KEY_ENCRYPTED_ID)  
					|| key.equalsIgnoreCase(KEY_PROXIMITY_UUID) || key.equalsIgnoreCase(KEY_DEVICE_UNIQUE_ID) || key.equalsIgnoreCase(KEY_MAJOR_RANGE)
					|| key.equalsIgnoreCase(KEY_DATE_WISE_DATA) || key.equalsIgnoreCase(KEY_ACTIVATION_CODE) || key.equalsIgnoreCase(KEY_WEB_VIEW_URL)
					|| key.equalsIgnoreCase(KEY_REP_NAME) || key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_SUCCESS) || key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_BLUETOOTH)
					|| key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_LOCATION) || key.equalsIgnoreCase(KEY_LOCAL_NOTIFICATION_BLUETOOTH_AND_LOCATION) || key.equalsIgnoreCase(KEY_HOST)
					|| key.equalsIgnoreCase(KEY_UNIQUE_TIME_STAMP) || key.equalsIgnoreCase(KEY_APPLICATION_ID) || key.equalsIgnoreCase(KEY_COMPELETE_JSON)||
					key.equalsIgnoreCase(KEY_APPSECRETKEY) || key.equalsIgnoreCase(KEY_EVENTNAME) || key.equalsIgnoreCase(KEY_LOGOURL) || key.equalsIgnoreCase(KEY_EVENTCONTENT) || key.equalsIgnoreCase(KEY_REDIS_DB)||
					key.equalsIgnoreCase(KEY_ACTIVATION_CODE_TEMP)  ||  key.equalsIgnoreCase(KEY_REP_NAME_TEMP))
			{


				// Reads with the caller's spelling of the key, which must match the spelling used
				// when it was written.
				return preferences.getString(key, null);

			}
		}

		return null;


	}



	//Should be used when application should be clear
	public static void resetAll(Context mContext)
	{
		// Clears every entry in the main store, but not EVENT_PREFERENCE_DATA_SET or the
		// navigations store.
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();

		editor.clear();
		editor.commit();
	}
	
	public static void removeExhibitorsLogs(Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();
		// Drops only the exhibitor info list, so the next setExhibitorInfoArray starts a new list.
		editor.remove(KEY_EXHIBITOR_INFO);
		editor.commit();
	}



	public static boolean containsKey(String key,Context mContext)
	{
		if(key != null  && mContext != null)
		{
			SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

			// Checks for any key with no list filter, unlike the typed getters.
			return preferences.contains(key);

		}

		return false;

	}


	public String getUniqueTimeStamp(Context mContext)
	{
		// When the entry is missing, returns null at once; when it is present, the value is read
		// through the string list, which includes this key.
		if(!containsKey(KEY_UNIQUE_TIME_STAMP,mContext))
		{
			return null;
		}else
		{
			return getKeyStringValue(KEY_UNIQUE_TIME_STAMP, mContext);

		}
	}


	public static void clearAll(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		
		// Committed in its own write before the removals below, so the event info is unlocked even
		// if the later commit fails.
		setKeyBooleanValue(EventPreferenceData.KEY_IS_EVENT_INFO_LOCKED, false, mContext);
		
		// Removes only the schedule, reminder and notifier entries; the event id, activation code
		// and other settings are kept.
		preferences.edit().remove(KEY_BLUETOOTH_NOTIFIER).remove(KEY_EVENT_DATE_TIME_START).remove(KEY_EVENT_DATE_TIME_STOP).remove(KEY_EVENT_FINISHED).remove(KEY_IS_REMIND_ME)
		.remove(KEY_SNOOZ_INTERVAL).remove(KEY_REMINDER_TRIES).commit();
	}
	
	public static void setKeyBooleanValue(String key,boolean value,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();

		if(key != null  && mContext != null)
		{
			// Only these boolean keys are written, compared ignoring case; any other key is
			// ignored.
			if(key.equalsIgnoreCase(KEY_IS_EVENT_INFO_LOCKED) ||  key.equalsIgnoreCase(KEY_SDK_ACTVIVE_STATUS)|| key.equalsIgnoreCase("messageShown")
				|| key.equalsIgnoreCase(KEY_BLE_ERROR_LOGGED) || key.equalsIgnoreCase(KEY_BLUETOOTH_NOTIFIER) || key.equalsIgnoreCase(KEY_EVENT_DATA_CONNECTION_STATUS)|| key.equalsIgnoreCase(KEY_SYNC_FLAG))
			{
				editor.putBoolean(key, value).commit();
			}
		}
	}
	
	public static boolean getKeyBooleanValue(String key,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		if(key != null  && mContext != null)
		{
			if(key.equalsIgnoreCase(KEY_IS_EVENT_INFO_LOCKED)|| key.equalsIgnoreCase(KEY_BLE_ERROR_LOGGED)|| key.equalsIgnoreCase(KEY_SDK_ACTVIVE_STATUS) || key.equalsIgnoreCase("messageShown")||
					key.equalsIgnoreCase(KEY_BLUETOOTH_NOTIFIER) || key.equalsIgnoreCase(KEY_EVENT_DATA_CONNECTION_STATUS)|| key.equalsIgnoreCase(KEY_SYNC_FLAG))
			{
				// A listed key with no stored value reads as false, the same result as an unlisted
				// key.
				return preferences.getBoolean(key,false);
			}
		}

		return false;

	}

	public static void setKeyIntValue(String key,int value,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();

		if(key != null  && mContext != null)
		{
			// The write list is wider than getKeyIntValue's read list. The trilateration, distance
			// formula, point count, visit and visitor keys, the expire flag and KEY_EVENTID can be
			// stored here, but getKeyIntValue returns -1 for them, so they are read through their
			// own getters.
			if(key.equalsIgnoreCase(KEY_GIP)  || key.equalsIgnoreCase(KEY_SCAN_PERIOD) || key.equalsIgnoreCase(KEY_SCAN_WAIT_PERIIOD)|| key.equalsIgnoreCase(KEY_ANDROID_THRESHOLD_MAX) || key.equalsIgnoreCase(KEY_BECONDATA_THRESHOLD)
					|| key.equalsIgnoreCase(KEY_ALLOW_DASHBOARD) || key.equalsIgnoreCase(RSSI_THRESHOLD) || key.equalsIgnoreCase(KEY_REMINDER_TRIES)
					|| key.equalsIgnoreCase(KEY_MAX_BEACON_DATA) || key.equalsIgnoreCase(KEY_MAX_ERROR_DATA) || key.equalsIgnoreCase(KEY_MAX_PUSH_INTERVAL)
					|| key.equalsIgnoreCase(KEY_CONNECTION_TIME_OUT_INTERVAL)  || key.equalsIgnoreCase(KEY_UPDATECOUNTER)
					|| key.equalsIgnoreCase(KEY_SYNCINTERVAL) || key.equalsIgnoreCase(KEY_UPDATE_SAVE_COUNTER) || key.equalsIgnoreCase(KEY_EVENTID) 
					|| key.equalsIgnoreCase(KEY_EXPIREEVENTFLAG) ||	key.equalsIgnoreCase(KEY_TRILATERATIONMINRSSITHRESHOLD)				||		
					key.equalsIgnoreCase(KEY_TRILATERATIONMAXRSSITHRESHOLD)				||
					key.equalsIgnoreCase(KEY_MEASUREDPOWERFORDISTANCEFORMULA)			||
					key.equalsIgnoreCase(KEY_COEFFICIENTFORDISTANCEFORMULA)				||
					key.equalsIgnoreCase(KEY_THRESHOLDPOINTCOUNTTOMARKENTRY)			||
					key.equalsIgnoreCase(KEY_VISITMERGABLETIMEINSEC)					||
					key.equalsIgnoreCase(KEY_ISCURRENTVISITORALLOWED)					||
					key.equalsIgnoreCase(KEY_CURRENTVISITOREXPIRATIONTIMEINSEC))
			{
				editor.putInt(key, value).commit();
			}
		}
	}

	public static int getKeyIntValue(String key,Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		if(key != null  && mContext != null)
		{
			// Keys outside this list, or a null key, skip to the -1 return.
			if(key.equalsIgnoreCase(KEY_SCAN_PERIOD) || key.equalsIgnoreCase(KEY_ANDROID_THRESHOLD_MAX) || key.equalsIgnoreCase(KEY_BECONDATA_THRESHOLD)
					|| key.equalsIgnoreCase(RSSI_THRESHOLD) || key.equalsIgnoreCase(KEY_ALLOW_DASHBOARD) || key.equalsIgnoreCase(KEY_SCAN_WAIT_PERIIOD)
					|| key.equalsIgnoreCase(KEY_REMINDER_TRIES) || key.equalsIgnoreCase(KEY_MAX_BEACON_DATA) || key.equalsIgnoreCase(KEY_MAX_ERROR_DATA)
					|| key.equalsIgnoreCase(KEY_MAX_PUSH_INTERVAL) || key.equalsIgnoreCase(KEY_CONNECTION_TIME_OUT_INTERVAL) 
					|| key.equalsIgnoreCase(KEY_GIP) || key.equalsIgnoreCase(KEY_UPDATECOUNTER)
					|| key.equalsIgnoreCase(KEY_SYNCINTERVAL) || key.equalsIgnoreCase(KEY_UPDATE_SAVE_COUNTER) ) 
			{
				if(key.equalsIgnoreCase(KEY_SNOOZ_INTERVAL) || key.equalsIgnoreCase(KEY_REMINDER_TRIES))
				{
					// Reminder tries fall back to 0 when unset.
					return preferences.getInt(key, EventPreferenceData.DEFAULT_REMINDER_TRIES);
				}else
				{
					if(key.equalsIgnoreCase(KEY_SYNCINTERVAL))
					{
						int interval = preferences.getInt(key,900);  // default interval 15 minutes
						
						return interval;
					}else
					{
						// Every other listed key falls back to 20. For example, an unset scan
						// period reads as 20 here, but as 500 through getScanPeriod.
						return preferences.getInt(key, EventPreferenceData.DEFAULT_SOONZ_INTERVAL_TRIES);
					}

				}

			}
		}

		// -1 marks a key this method does not read; it cannot be told apart from a stored -1.
		return -1;


	}
	
	public static int getExpireFlag(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);
		// Falls back to -1 when no expire flag has been stored.
		return preferences.getInt(KEY_EXPIREEVENTFLAG,-1);
	}

	public static int getAllowDashBorad(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to -1 here, but to 20 through getKeyIntValue on the same key.
		return preferences.getInt(KEY_ALLOW_DASHBOARD, -1);
	}

	public static void setAllowDashBorad(int allowDashborad,Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();

		// Writes without a list check, unlike setKeyIntValue.
		editor.putInt(KEY_ALLOW_DASHBOARD,allowDashborad).commit();

	}


	public static void updateReminderTries(Context mContext)
	{
		String startTime =  getKeyStringValue(KEY_EVENT_DATE_TIME_START, mContext);
		String endTime =  getKeyStringValue(KEY_EVENT_DATE_TIME_STOP, mContext);
		// The key is the start time followed by the stop time, for example "S" and "E" give "SE";
		// if both are unset, the key is "nullnull".
		String key = startTime+endTime+ "";
		int value = getReminderUniqueKeyValue(key, mContext);
		// The count is lowered by one but never goes below zero, and it is written back even when
		// it is already zero.
		if(value > 0)
		{
			value = value - 1;
		}
		setReminderUniqueKeyValue(key, value, mContext);
	}

	public static String getActivationCode(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		return preferences.getString(EventPreferenceData.KEY_ACTIVATION_CODE, null);

	}


	public static void clearAllSharedPreferencesData(Context context)
	{
		SharedPreferences.Editor editor =  context.getSharedPreferences(EventPreferenceData.EVENT_PREFERENCE_DATA, Context.MODE_MULTI_PROCESS).edit();

		
		// Same effect on the main store as resetAll; the other two stores are untouched.
		editor.clear().commit();
		
	}


	public static void stopScanning(Context mContext)
	{
		// Delegates to the service manager's logout; no preference values change here.
		EventServiceManager.getInstance().logOut(mContext); 
	}
	
	public static void setLogOutFlag(boolean value, Context mContext)
	{
		// Sets the sync flag and the logout flag to the same value in two separate commits.
		setKeyBooleanValue(KEY_SYNC_FLAG, value, mContext);
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();
		editor.putBoolean("LogOutFlag", value).commit();
	}

	public static boolean getlogOutFlag(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Returns false when setLogOutFlag has never run.
		return preferences.getBoolean("LogOutFlag", false);
	}
	
	public static int getMinSyncInterval(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// The stored seconds are divided as integers, so 900 gives 15 and 150 gives 2, with the
		// remainder dropped.
		return preferences.getInt(KEY_SYNCINTERVAL,900)/60;   // default interval 15 minutes
	}
	

	public static void saveErrorLogMsgAndCode(String message, String code, Context mContext)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();
		// One editor is committed twice: the first commit stores the code, the second the message.
		editor.putString(ERROR_CODE, code).commit();
		editor.putString(ERROR_MSG, message).commit();
	}
	
	public static String getErrorMassage(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Returns an empty string when no message was saved, while getErrorCode returns null in
		// that case.
		return preferences.getString(ERROR_MSG, "");
	}

	public static String getErrorCode(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		return preferences.getString(ERROR_CODE, null);
	}
	
	public static void setDeActiveActivationCodeMSG(Context mContext, String msg)
	{
		SharedPreferences.Editor editor =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA, Context.MODE_PRIVATE).edit();
		// Stored without a null check; a null message removes the entry.
		editor.putString(DEACTIVE_ACTIVATION_MSG, msg).commit();
	}

	public static String getDeActiveActivationCodeMSG(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		return preferences.getString(DEACTIVE_ACTIVATION_MSG, null);
	}
	
	public static int getTrilaterationMinRssiThreshold(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to -73 when setKeyIntValue never stored this threshold.
		return preferences.getInt(KEY_TRILATERATIONMINRSSITHRESHOLD,-73);  
	}
	
	public static int getTrilaterationMaxRssiThreshold(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to -95 when no maximum was stored.
		return preferences.getInt(KEY_TRILATERATIONMAXRSSITHRESHOLD,-95);  
	}
	
	public static int getMeasuredPowerForDistanceFormula(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to -60 when no value was stored.
		return preferences.getInt(KEY_MEASUREDPOWERFORDISTANCEFORMULA,-60);  
	}
	
	public static String getGen2ToGen1Coefficient(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Stored as a string, so callers must parse it; the fallback is "0.475061".
		return preferences.getString(KEY_GEN2TOGEN1COEFFICIENT,"0.475061");  
	}
	
	public static String getGen2ToGen1Intercept(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// String value with the fallback "-35.206573"; written through setKeyStringValue.
		return preferences.getString(KEY_GEN2TOGEN1INTERCEPT,"-35.206573");  
	}
	
	public static int getCoefficientForDistanceFormula(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Int fallback of 4; written through setKeyIntValue.
		return preferences.getInt(KEY_COEFFICIENTFORDISTANCEFORMULA,4);  
	}
	
	public static String getVirtualRadius(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// String fallback "3.0"; written through setKeyStringValue.
		return preferences.getString(KEY_VIRTUALRADIUS,"3.0");  
	}


	public static int getThresholdPointCountToMarkEntry(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to 2 when no count was stored.
		return preferences.getInt(KEY_THRESHOLDPOINTCOUNTTOMARKENTRY,2);
	}

	public static int getVisitMergableTimeInSec(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to 120 seconds when nothing was stored.
		return preferences.getInt(KEY_VISITMERGABLETIMEINSEC,120);  
	}
	
	public static int getCurrentVisitorExpirationTimeInSec(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Falls back to 60 seconds when nothing was stored.
		return preferences.getInt(KEY_CURRENTVISITOREXPIRATIONTIMEINSEC,60); 
	}

	public static int getIsCurrentVisitorAllowed(Context mContext)
	{
		SharedPreferences preferences =  mContext.getSharedPreferences(EVENT_PREFERENCE_DATA,Context.MODE_PRIVATE);

		// Stored as an int rather than a boolean, and falls back to 1 when nothing was stored.
		return preferences.getInt(KEY_ISCURRENTVISITORALLOWED,1); 
	}
}
