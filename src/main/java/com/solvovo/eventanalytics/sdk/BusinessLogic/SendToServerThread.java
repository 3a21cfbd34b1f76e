package com.solvovo.eventanalytics.sdk.BusinessLogic;

import android.content.Context;
import android.os.Handler;

import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handler that periodically moves queued visits into the local database
 */
public class SendToServerThread extends Handler{
	public boolean isAlive;
	public Runnable uploadTaskRunnable;
	private static SendToServerThread instance = null;
	private static int UPLOAD_DATA_WAIT_PERIOID = 5000;
	Context context;
	
	// CurrentVisitorExpirationTimeInSec may be overridden from preferences
	private int EAPushIntervalForLiveDataInSec = 2, CurrentVisitorExpirationTimeInSec = 60;

	/**
	 * Synchronized getThreadInstance method
	 * 
	 * @return the singleton instance
	 */
	public static synchronized SendToServerThread getThreadInstance(){
		// Get the singleton instance of the thread
		if (null == instance){
			// The no-argument Handler binds to the Looper of the thread that first calls this and
			// throws if that thread has none.
			instance = new SendToServerThread();
		}
		return instance;
	}
	
	
	/**
	 * Start thread task by passing context
	 * @param ctx
	 */
	public void startTask(Context ctx){
		
		context = ctx;
		
		if(EventPreferenceData.containsKey("CurrentVisitorExpirationTimeInSec",context))
			CurrentVisitorExpirationTimeInSec = EventPreferenceData.getCurrentVisitorExpirationTimeInSec(context);
			
		// The guard keeps a single self-reposting runnable chain however often startTask is
		// called.
		if(!isAlive){
			isAlive = true;

			uploadTaskRunnable = new Runnable() {
				public void run() {

					try {
						SaveVisitInDB();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Logger.ed(context,e);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.ed(context,e);
					}

					// Reposted after every pass, including after a caught exception, so saving
					// repeats every 2 seconds.
					postDelayed(uploadTaskRunnable, EAPushIntervalForLiveDataInSec * 1000L);
				};
			};
			postDelayed(uploadTaskRunnable, EAPushIntervalForLiveDataInSec * 1000L);// initial call
		}
	}
	
	/**
	 * Saves the data in local db
	 * @throws InterruptedException
	 * @throws JSONException
	 */
	private void SaveVisitInDB() throws InterruptedException, JSONException{

		ArrayList<VisitBean> visits = new ArrayList<VisitBean>();
		// create batch of at most 20 visits
		int count = Constants.visit_sharedQueue.size();
		for (int c = 0; c < count; c++) {
			if (c < 20) {
				visits.add(Constants.visit_sharedQueue.take());
			} else {
				break;
			}
		}
		// An empty pass makes no database call.
		if (visits.size() >0)
			EventAnalyticsClientDB.getInstance(context).saveCurrentVisitors(visits,context);
	}
}
