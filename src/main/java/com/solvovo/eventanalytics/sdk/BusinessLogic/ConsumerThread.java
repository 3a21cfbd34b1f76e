package com.solvovo.eventanalytics.sdk.BusinessLogic;

import android.content.Context;

import com.estimote.sdk.Beacon;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main thread which calculates the distance of a discovered beacon<br>
 * and based on this calculation detects whether visitor is entering or not
 */
public class ConsumerThread implements Runnable{
	// Variable Declarations
	public boolean isAlive;
	/**
	 * Holds the first Context passed in; later getInstance calls return this instance and ignore
	 * their argument.
	 */
	private static ConsumerThread consThread = null;
	Context context;

	// distance formula settings, may be overridden from preferences
	private static int TrilaterationMinRssiThreshold = -73;
	/**
	 * Max is the weaker signal, so RssiToDistance's weight runs from 0 at -73 to 1 at -95.
	 */
	private static int TrilaterationMaxRssiThreshold = -95;
	private static int MeasuredPowerForDistanceFormula = -60;
	private static double Gen2ToGen1Coefficient = 0.475061;
	private static double Gen2ToGen1Intercept = -35.206573;
	private static int CoefficientForDistanceFormula = 4;

	HashMap<String, Integer> count_hashMap = new HashMap<String, Integer>();
	private double VirtualRadius = 3;
	/**
	 * An entry needs this many in-radius readings in a row for the same beacon.
	 */
	private int ThresholdPointCountToMarkEntry = 2, VisitMergableTimeInSec = 2*60;// 2 min

	/**
	 * Constructor of ConsumerThread
	 * 
	 * @param ctx
	 */
	private ConsumerThread(Context ctx) {
		context = ctx;
	}

	/**
	 * Gets the ConsumerThread instance
	 * 
	 * @param context
	 * @return new instance or existing instance
	 */
	public static ConsumerThread getInstance(Context context) {
		if (consThread == null) {
			consThread = new ConsumerThread(context);
		}
		return consThread;
	}

	/**
	 * Main run method, takes discovered beacons from the shared queue while alive
	 */
	public void run() {
		// get values from preferences if set
		if(EventPreferenceData.containsKey("VirtualRadius",context))
			VirtualRadius = Double.parseDouble(EventPreferenceData.getVirtualRadius(context));
		// Preferences are read each time run starts, even when the loop is already running; a
		// change takes effect only on the next run call.
		if(EventPreferenceData.containsKey("ThresholdPointCountToMarkEntry",context))
			ThresholdPointCountToMarkEntry = EventPreferenceData.getThresholdPointCountToMarkEntry(context);
		if(EventPreferenceData.containsKey("VisitMergableTimeInSec",context))
			VisitMergableTimeInSec = EventPreferenceData.getVisitMergableTimeInSec(context);
		if(EventPreferenceData.containsKey("TrilaterationMinRssiThreshold",context))
			TrilaterationMinRssiThreshold =  EventPreferenceData.getTrilaterationMinRssiThreshold(context);
		if(EventPreferenceData.containsKey("TrilaterationMaxRssiThreshold",context))
			TrilaterationMaxRssiThreshold = EventPreferenceData.getTrilaterationMaxRssiThreshold(context);
		if(EventPreferenceData.containsKey("MeasuredPowerForDistanceFormula",context))
			MeasuredPowerForDistanceFormula = EventPreferenceData.getMeasuredPowerForDistanceFormula(context);
		if(EventPreferenceData.containsKey("Gen2ToGen1Coefficient",context))
			Gen2ToGen1Coefficient = Double.parseDouble(EventPreferenceData.getGen2ToGen1Coefficient(context));
		if(EventPreferenceData.containsKey("Gen2ToGen1Intercept",context))
			Gen2ToGen1Intercept = Double.parseDouble(EventPreferenceData.getGen2ToGen1Intercept(context));
		if(EventPreferenceData.containsKey("CoefficientForDistanceFormula",context))
			CoefficientForDistanceFormula = EventPreferenceData.getCoefficientForDistanceFormula(context);
		
		// A second run call returns after reloading preferences, so only one loop consumes the
		// queue.
		if (!isAlive) {
			isAlive = true;

			while (isAlive) {
				try {
					// take blocks until a batch arrives; any exception is logged and the loop goes
					// on with the next batch.
					DiscoveredBeacons discoveredBeacons = Constants.beacon_data_sharedQueue.take();
					createVisits(discoveredBeacons, VirtualRadius);
				} catch (Exception e) {
					Logger.ed(context, e);
				}
			}
		}
	}

	/**
	 * This method formats the beacon data and sends for each beacon to process
	 * beacon data
	 * 
	 * @param discoveredBeacons
	 * @param threshold
	 * @throws InterruptedException
	 */
	private void createVisits(DiscoveredBeacons discoveredBeacons, double threshold)
			throws InterruptedException {
		long client_time = discoveredBeacons.getCurrentTimeMillis();
		// format data in desired manner as SDK
		List<Beacon> list = discoveredBeacons.getBeacons();

		String beaconNo = "";
		for (int i = 0; i < list.size(); i++) {
			int rssi = list.get(i).getRssi();
			// Key is the major padded to 3 digits plus the minor padded to 5, e.g. major 7, minor
			// 42 gives "00700042".
			beaconNo = String.format(Locale.getDefault(),"%03d%05d", list.get(i).getMajor(), list.get(i).getMinor());
			createVisitForBeacon(beaconNo, client_time, rssi, threshold);
		}
	}

	/**
	 * For calculating visits at beacon level
	 * 
	 * @param beaconNo
	 * @param client_time
	 * @param rssi
	 * @param threshold
	 * @throws InterruptedException
	 */
	private void createVisitForBeacon(String beaconNo, long client_time,
			int rssi, double threshold) throws InterruptedException {

		// rssi to distance conversion using the hybrid distance formula
		double distance = RssiToDistance.getDistanceFromRSSI(rssi,TrilaterationMinRssiThreshold,TrilaterationMaxRssiThreshold,Gen2ToGen1Coefficient,Gen2ToGen1Intercept,MeasuredPowerForDistanceFormula,CoefficientForDistanceFormula);

		int count = 0;
		// Any reading outside the radius resets the streak to zero, including a 0 rssi, which maps
		// to 99999.
		if (distance > threshold) {
			// once distance is out of the virtual radius, we need to reset our
			// count to zero
			count_hashMap.put(beaconNo, count);
		} else {
			if (count_hashMap.containsKey(beaconNo))
				count = count_hashMap.get(beaconNo);

			count++;
			count_hashMap.put(beaconNo, count);

			// The count keeps rising past the threshold, so each further in-radius reading
			// refreshes the visitor's time, here and, through SendToServerThread, in the database.
			if (count >= ThresholdPointCountToMarkEntry) {
				Constants.currentVisitors.put(beaconNo, client_time);
				Constants.visit_sharedQueue.put(new VisitBean(beaconNo, client_time));
			}

		}
			
	} 
	
}
