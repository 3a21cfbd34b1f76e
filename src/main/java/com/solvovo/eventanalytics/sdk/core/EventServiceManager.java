/*
 * Public entry point of the SDK, extending EventScheduler. init registers the sync alarm, wipes
 * stored preferences, records the device ID and hands the activation code and rep name to
 * ActivationInfoScheduler. consumeInfo later reads the stored activation data and app secret and
 * passes them to the EventScheduler singleton's initialize. logOut cancels alarms, clears visitor
 * and login state and broadcasts a stop to the SDK receiver. getCurrentVisitors filters the shared
 * visitor map by age.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.AlarmServiceBinder;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class EventServiceManager extends EventScheduler
{
    private static final String TAG = "EventServiceManager";
    private static EventServiceManager instance = null;
    private static final String SUCCESS = "Success";
    /**
     * These fields hide the inherited ones of the same name; init writes both Context fields, this
     * one directly and the parent's through setContext, while inherited methods see only the
     * parent's.
     */
    private String applicationID = null;
    private String advertisingID = null;
    public Context context;

    private EventServiceManager()
    {
    }

    public static synchronized EventServiceManager getInstance()
    {
        if (instance == null)
        {
            instance = new EventServiceManager();
        }
        return instance;
    }

    public String init(String activationCode,String repId,Context cntx){
    	
    	context = cntx;

        setContext(context);
        // Registered before the wipe, so the previous "SyncInterval" value is still readable when
        // the alarm period is chosen.
        registerDailySyncAlaram(context);
        EventPreferenceData.clearAllSharedPreferencesData(context);
        EventPreferenceData.setKeyBooleanValue("SyncFlag",true,context);

        if(context !=null)setUniqueDeviceId(context);
        
        Utils.addNetworkThreadStrictPolicy();
    	
    	// Returns "Success", "SDK Parameters are missing" or "Invalid Event Secret Key" as
    	// produced by consumeActivationInfo.
    	return consumeActivationInfo(activationCode, repId);  	
    }
    
    public String init(String eventSecretKeyPrefix,String activationCode,String repId,Context cntx){

        // A prefix is joined with "$%^", e.g. "abc" and "123" give "abc$%^123"; a null prefix
        // leaves the code unchanged.
        if(eventSecretKeyPrefix !=null) activationCode = eventSecretKeyPrefix + "$%^" + activationCode;
    	
    	context = cntx;

        setContext(context);
        registerDailySyncAlaram(context);
        EventPreferenceData.clearAllSharedPreferencesData(context);
        EventPreferenceData.setKeyBooleanValue("SyncFlag",true,context);


        if(context !=null)setUniqueDeviceId(context);
        Utils.addNetworkThreadStrictPolicy();
    	
    	return consumeActivationInfo(activationCode, repId); 
    }

    /**
     * Returns null unless visitors are allowed (flag 1); otherwise a new map of entries seen
     * within the expiry window.
     */
    public HashMap<String, Long> getCurrentVisitors(Context cntx) {
    	
        if(EventPreferenceData.getIsCurrentVisitorAllowed(cntx) == 1){
            long currentTime = System.currentTimeMillis();
            // Cutoff in ms, e.g. now 1000000 and expiry 300 s give 700000; an entry at 700000 is
            // kept by the >= test and one at 650000 is dropped.
            long greaterThan = currentTime - EventPreferenceData.getCurrentVisitorExpirationTimeInSec(cntx) * 1000;

            HashMap<String, Long> fileterdVisitor = new HashMap<String, Long>();
            for (String key : Constants.currentVisitors.keySet()) {

                long time = Constants.currentVisitors.get(key);

                if (time >= greaterThan) {
                    fileterdVisitor.put(key, time);
                }

            }
            return fileterdVisitor;
        }else{
            return null;
        }
    }

    public void logOut(Context cntx){

        // Alarms are cancelled before preferences change, then the stop broadcast is sent before
        // the final clearAll.
        AlarmServiceBinder.getAlarmBinder(cntx).CancelAlaramWhenTimeBeforeTick(cntx);
        EventPreferenceData.LogOut(cntx);
        EventPreferenceData.setKeyBooleanValue("SyncFlag",false,cntx);

        if(Constants.currentVisitors != null) Constants.currentVisitors.clear();
        // LoginStatus is set to true only if the key already exists.
        if(EventPreferenceData.containsKey("LoginStatus",cntx)){

            EventPreferenceData.setKeyBooleanValue("LoginStatus",true,cntx);
        }

        Intent broadCastIntent = new Intent(cntx,ActionBroadCastReceiver.class);
        broadCastIntent.putExtra("status","stop");
        broadCastIntent.putExtra("logoutp","lg");
        cntx.sendBroadcast(broadCastIntent);

        EventPreferenceData.clearAll(cntx);

    }

    private void setUniqueDeviceId(Context cntx){
    	String androidId = Settings.Secure.getString(cntx.getContentResolver(), Settings.Secure.ANDROID_ID);
    	EventPreferenceData.setKeyStringValue("DeviceUniqueId", androidId, cntx);
    	
    }
    
    /**
     * Reads "secretKey" from the bundled properties asset using this class's Context, so init must
     * have run; null on IOException or when the key is absent.
     */
    public String getSecretKey(){
    	
    	String secretKey = null;
        Properties prop ;
    	
    	
    	 AssetManager assetManager = context.getResources().getAssets();
         try
         {	
             InputStream inputStream = assetManager.open("eventsdkproject.properties");

             prop = new Properties();
             prop.load(inputStream);
            
             secretKey = prop.getProperty("secretKey");
            
         }
         catch (IOException e)
         {
        	 Logger.ed(context, e);
         }
         return secretKey;
    	
    }

    /**
     * All three arguments must be non-null; the values are stored under temporary keys before
     * ActivationInfoScheduler.initialize, and any exception from it maps to "Invalid Event Secret
     * Key".
     */
    private String consumeActivationInfo(String activationCode,String repName){



        if(context!=null && activationCode!=null && repName !=null) {
            runtimePermissionModule(context);

            ActivationInfoScheduler activationInfoScheduler = ActivationInfoScheduler.getInstance();
            if (activationCode != null && repName != null) {

                try {
                    EventPreferenceData.setKeyStringValue("activationCodeTemp", activationCode, context);
                    EventPreferenceData.setKeyStringValue("repNameTemp", repName, context);
                    activationInfoScheduler.initialize(context);
                } catch (Exception e) {
                    Logger.ed(context, e);
                    return "Invalid Event Secret Key";
                }
            }

            return SUCCESS;
        }else{

            return "SDK Parameters are missing";
        }

    }
    
    public String consumeInfo(Context cntx){

        String activationCode = EventPreferenceData.getKeyStringValue("activationCode", cntx);
        String repName = EventPreferenceData.getKeyStringValue("repName", cntx);

        if (cntx != null) {
            // The key is built from the stored event ID, e.g. ID 42 reads "AppSecretKey(42)";
            // nothing proceeds when no secret is found.
            this.applicationID = EventPreferenceData.getAppSecretKey("AppSecretKey(" +
                    EventPreferenceData.getEventID(cntx) + ")", cntx);
        }

        if (cntx != null && applicationID != null) {

            setBlueToothNotifier(true, cntx);
            // This is a separate object from the EventServiceManager singleton, so context,
            // applicationID and events are set on it, not here.
            EventScheduler eventScheduler = EventScheduler.getInstance();
            try {

                if (advertisingID != null && !TextUtils.isEmpty(advertisingID)) {
                    EventPreferenceData.setKeyStringValue("AdvertisingID", advertisingID, cntx);
                }

                // Any exception from key validation or setup is logged and reported as "Invalid
                // Event Secret Key".
                eventScheduler.initialize(applicationID, cntx, activationCode, repName);
                return SUCCESS;
            } catch (Exception e) {
                Logger.ed(cntx, e);
                return "Invalid Event Secret Key";
            }
        }else{

            return "SDK Parameters are missing";

        }

    }


}
