package com.solvovo.eventanalytics.sdk.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.EventValidator;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.util.Calendar;

import org.json.JSONException;

/**
 * Singleton that fetches activation info on a worker thread and registers the repeating sync
 * alarm.
 */
public class ActivationInfoScheduler extends EventValidator {

    /** Request code of the sync alarm */
    public static final int DAILY_SYNC = 240;
    public static final String ACTIVATION_INFO_THREAD = "ActivationInfoThread";

    /**
     * Singleton instance.
     */
    private static ActivationInfoScheduler instance;
    /** Alarm manager for the scheduled sync */
    AlarmManager syncalaramMager;
    Context context,invalidCodeContext;
    Intent syncIntent;
    PendingIntent syncPendingIntent;
    /** Activation source fetched from the server */
    public ActivationSource activationSource = null;
    InvalidActivationCodeInterface invalidActivationCodeInterface = null;
    boolean foregroundBackgroundStatus;

    public boolean isForegroundBackgroundStatus() {
		return foregroundBackgroundStatus;
	}

	public void setForegroundBackgroundStatus(boolean foregroundBackgroundStatus) {
		this.foregroundBackgroundStatus = foregroundBackgroundStatus;
	}

	public Context getInvalidCodeContext() {
		return invalidCodeContext;
	}

	public void setInvalidCodeContext(Context invalidCodeContext) {
		this.invalidCodeContext = invalidCodeContext;
	}

	/**
     * This function returns the ActivationInfoScheduler if already available else creates a new one and returns it.
     * 
     * @return ActivationInfoScheduler
     */
    public static synchronized ActivationInfoScheduler getInstance() {
        if (instance == null) {
            // Creation happens inside the synchronized getInstance, so concurrent first calls
            // share one instance.
            instance = new ActivationInfoScheduler();
        }
        return instance;
    }

    /**
     * Fetches the activation info from the server when a connection is available.
     * 
     * @throws InterruptedException
     */
    protected void initialize(Context context) throws InterruptedException {
        // The context is kept in a field. When no connection is available nothing is fetched and
        // no retry is scheduled here.
        this.context = context;
        Utils.addNetworkThreadStrictPolicy();
        // Fetch activation info only when the network is available
        if (Utils.isConnectionAvailable(context))
        	 getActivationInfoData(context);
    }

    /**
     * Fetches the activation info from the server when a connection is available.
     * 
     * @param context
     * @throws InterruptedException
     */
    public void initializeSyncForActivationInfo(Context context)
            throws InterruptedException {
        this.context = context;
        Utils.addNetworkThreadStrictPolicy();
        // Fetch activation info only when the network is available
        if (Utils.isConnectionAvailable(context))
        	getActivationInfoData(context);

    }

    /**
     * Starts a wakeup alarm now that repeats every 1000 * 60 * 15 = 900000 ms. The fixed request
     * code DAILY_SYNC with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this again
     * replaces the earlier alarm rather than adding a second one.
     */
    public void registerDailySyncAlaramForActivationInfo(Context context) {
        // Set the alarm here.
        Calendar calendar = Calendar.getInstance();

        syncIntent = new Intent(context, ActionBroadCastReceiver.class);
        syncIntent.putExtra("status", "Sync");
        syncPendingIntent = PendingIntent.getBroadcast(context,
        		DAILY_SYNC, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        syncalaramMager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Repeat the sync every 15 minutes.
        syncalaramMager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                1000 * 60 * 15, syncPendingIntent);
    }


    /**
     * This function requests the activation info from the server.
     * 
     * @param context
     * @throws InterruptedException
     */
    private void getActivationInfoData(
            Context context) throws InterruptedException {
            getActivationInfoDataFromServer(context);

    }

    /**
     * This function requests the activation info from the service in a background thread and handles the result.
     * 
     * @param context
     * @throws InterruptedException
     */
    protected synchronized void getActivationInfoDataFromServer(
            final Context context) throws InterruptedException {

        final ActivationInfo activationInfo = new ActivationInfo();

        // The synchronized modifier only covers creating and starting the thread. The fetch itself
        // runs after the lock is released, so fetches started by separate calls can run at the
        // same time.
        Thread activationInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activationSource = activationInfo.getActivationInfo(context);
                    
                    Constants.httpConnection_FLAG++;
                    if(activationSource==null && Constants.httpConnection_FLAG<3){                   
                    	getActivationInfoDataFromServer(context);
                     }
                
                    
                    // Status 1 copies the temporary activation code and rep name to the stored
                    // keys before EventServiceManager.consumeInfo is called.
                    if(activationSource!=null && activationSource.geStatuse()==1) {
                    	String activationCodeTemp = EventPreferenceData.getKeyStringValue("activationCodeTemp", context);
                    	String repNameTemp = EventPreferenceData.getKeyStringValue("repNameTemp", context);
                    	EventPreferenceData.setKeyStringValue("activationCode", activationCodeTemp, context);
                    	EventPreferenceData.setKeyStringValue("repName", repNameTemp, context);
                    	EventServiceManager.getInstance().consumeInfo(context);
                      }
                    
                    
                    // Status 3 stores the server message, clears the logout flag, stops scanning
                    // and sets SyncFlag. Statuses 0 and 2 trigger nothing in this thread.
                    if(activationSource!=null && activationSource.geStatuse() == 3) {
                    	String msg = activationSource.getMSG();
                    	EventPreferenceData.setDeActiveActivationCodeMSG(context, msg);
                    	EventPreferenceData.setLogOutFlag(false, context);
                    	EventPreferenceData.stopScanning(context);
                    	
                    	EventPreferenceData.setKeyBooleanValue("SyncFlag", true, context);
                      }
                    
                    } catch (JSONException e) {
                    	Logger.ed(context, e);
                } catch (InterruptedException e) {
                	Logger.ed(context, e);
                }

            }

        }, ACTIVATION_INFO_THREAD);
        activationInfoThread.start();
    } 
}
