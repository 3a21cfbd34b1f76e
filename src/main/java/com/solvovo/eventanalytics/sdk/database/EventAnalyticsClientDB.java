/*
 * Local SQLite store for beacon sightings, current-visitor times and error-log entries, shared
 * through a single helper instance. Scans are batched into BeaconsData, tagged with the event ID
 * and activation code taken from preferences. An upload reads one row's event and activation pair
 * and builds a minified JSON payload of that pair's oldest rows. Building the payload sets index,
 * eventID, activationCode, apiKey and url, so getBeaconJsonData must run before flushBeaconData,
 * which deletes rows up to index for that pair. CurrentVisitors holds one time per beacon number
 * per event, and error rows are read ten at a time and deleted up to an ID.
 */
package com.solvovo.eventanalytics.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.estimote.sdk.Beacon;
import com.solvovo.eventanalytics.sdk.BusinessLogic.VisitBean;
import com.solvovo.eventanalytics.sdk.core.AppVersion;
import com.solvovo.eventanalytics.sdk.core.JsonBuilder;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.modal.ErrorLogData;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the database, the helper holds the upload state (index, eventID, activationCode, apiKey,
 * url) that carries from the read step to the delete step; getInstance hands every caller the same
 * object, so all callers share these fields.
 */
public class EventAnalyticsClientDB extends SQLiteOpenHelper {
	private final static String TAG = EventAnalyticsClientDB.class
			.getSimpleName();
	private String quote = "\"";
	private static EventAnalyticsClientDB instance;
	/**
	 * Highest BeaconDataID placed in the last payload built by getBeaconJsonArrayData; it is reset
	 * to -1 at the start of each build, so -1 means no row ID was read.
	 */
	public int index = -1;
	public int errorIndex = -1;
	/**
	 * Cached row count of BeaconsData, refreshed by getNumberofRecords and hasBeaconRecords; it
	 * stays -1 until one of them runs.
	 */
	public long numberofRecords = -1;
	private static final String TABLE_BeaconData = "BeaconsData";
	private static final String TABLE_ErrorLog = "ErrorLog";

	private static final String DATABASE_NAME = "EventAnalyticsDB.db";
	public String activationCode;
	public String eventID;

	/**
	 * Counts rows of every event and activation code, not only the current one, and caches the
	 * result in numberofRecords.
	 */
	public long getNumberofRecords(Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		numberofRecords = android.database.DatabaseUtils.queryNumEntries(db,
				TABLE_BeaconData);

		return numberofRecords;
	}

	public void setNumberofRecords(long numberofRecords) {
		this.numberofRecords = numberofRecords;
	}

	private Context context;

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public void setErrorIndex(int errorIndex) {
		this.errorIndex = errorIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Filled from preferences by getBeaconJsonArrayData for the event of the last payload.
	 */
	public String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The database version is derived from the app version, so a change in app version makes
	 * SQLiteOpenHelper run onUpgrade, which drops and recreates all three tables.
	 */
	private EventAnalyticsClientDB(Context context) {
		super(context, DATABASE_NAME, null, getVersion(context));
		this.context = context;
	}

	/**
	 * When the stored previous version differs from the current one, AppVersion.setCurrentVersion
	 * is called and the current version is returned; otherwise the previous one is returned. For
	 * example, previous 3 and current 4 returns 4, and a database file stored at version 3 is then
	 * upgraded.
	 */
	public static int getVersion(Context context) {
		if (AppVersion.getPreviuosVersion(context) != AppVersion
				.getCurrentVersion(context)) {
			AppVersion.setCurrentVersion(context);
			return AppVersion.getCurrentVersion(context);

		} else {
			return AppVersion.getPreviuosVersion(context);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; the context from the
	 * first call is kept for the instance's lifetime, and contexts passed later are ignored.
	 */
	public static synchronized EventAnalyticsClientDB getInstance(
			Context context) {
		if (instance == null) {
			instance = new EventAnalyticsClientDB(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// BeaconsData requires EventID. ProximityDateTime is TEXT there and holds a UTC string,
		// while CurrentVisitors declares it INTEGER, so the > comparison in getcurrentVisitorData
		// is numeric.
		db.execSQL("CREATE TABLE " + TABLE_BeaconData + " ( " + COL_BEACONDATAID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_Major
				+ " INTEGER ," + COL_Minor + " INTEGER ," + COL_EVENTID
				+ " TEXT NOT NULL," + COL_RSSI + " INTEGER ," + COL_DISTANCE
				+ " TEXT, " + COL_PROXIMITYDATETIME + " TEXT, "
				+ COL_ACTIVATION_CODE + " TEXT" + ")");
		db.execSQL(" CREATE TABLE " + TABLE_ErrorLog + " ( " + COL_ERRORID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_ERRORCODE
				+ " TEXT ," + COL_ERRORLOGTIME + " TEXT ," + COL_ERRORLOGMESSAGE
				+ " TEXT ," + COL_DEVICEOS + " TEXT," + COL_USERID + " TEXT,"
				+ COL_CREATIONDATETIME + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_CurrentVisitors + " ( "
				+ COL_BEACONDATAID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_BEACONNO + " TEXT, " + COL_EVENTID + " TEXT, "
				+ COL_ACTIVATION_CODE + " TEXT, " + COL_PROXIMITYDATETIME
				+ " INTEGER" + ")");

	}

	/**
	 * An upgrade throws away all stored beacon, visitor and error rows instead of migrating them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BeaconData);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CurrentVisitors);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ErrorLog);
		onCreate(db);
	}

	/**
	 * 
	 * Inserts new beacon in CurrentVisitor table
	 * 
	 * @param bean
	 *            : beaconNo and time
	 * 
	 * @return long : row ID of the new row, or -1 on failure.
	 */
	public long insertBeaconNo(VisitBean bean) {
		// The event ID and activation code come from preferences at insert time, not from the
		// bean.
		SQLiteDatabase db = this.getWritableDatabase();
		String eventID = EventPreferenceData.getEventID(context);
		String activationCode = EventPreferenceData.getActivationCode(context);

		ContentValues values = new ContentValues();

		values.put(COL_BEACONNO, bean.getBeaconNo());
		values.put(COL_EVENTID, eventID);
		values.put(COL_ACTIVATION_CODE, activationCode);
		values.put(COL_PROXIMITYDATETIME, bean.getTime());

		long id = db.insert(TABLE_CurrentVisitors, null, values);

		return id;
	}

	/**
	 * 
	 * 
	 * saves beaconData of current event
	 * 
	 * @param beacons
	 * @param timesStamp
	 * @return always true
	 */
	public boolean saveBeaconData(List<Beacon> beacons, long timesStamp,
			Context context) {

		String eventID = EventPreferenceData.getEventID(context);
		// The timestamp is converted once, so every beacon of one scan carries the same time
		// string.
		final String stTimeStamp = Utils.convertMillisecondInUTC(timesStamp);
		String activationCode = EventPreferenceData.getActivationCode(context);
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

		// The whole batch runs in one transaction: if an insert throws, endTransaction runs
		// without setTransactionSuccessful and the scan is rolled back. An insert that only fails
		// returns -1 and does not stop the batch.
		sqLiteDatabase.beginTransaction();
		try {
			for (Beacon beacon : beacons) {
				ContentValues values = new ContentValues();
				values.put(COL_Minor, beacon.getMinor());
				values.put(COL_Major, beacon.getMajor());
				values.put(COL_EVENTID, eventID);
				values.put(COL_RSSI, beacon.getRssi());
				values.put(COL_PROXIMITYDATETIME, stTimeStamp);
				values.put(COL_ACTIVATION_CODE, activationCode);
				// DeviceID WILL BE handled by Minifier.
				sqLiteDatabase.insert(TABLE_BeaconData, null, values);
			}

			sqLiteDatabase.setTransactionSuccessful(); // set success
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return true;
	}

	/**
	 * 
	 * 
	 * saves currentVisitor data of current event
	 * 
	 * @param list
	 * @param context
	 * @return always true
	 */
	public boolean saveCurrentVisitors(List<VisitBean> list, Context context) {

		// Each bean does its own lookup and write outside any transaction.
		for (VisitBean visitBean : list) {
			insertOrUpdate(visitBean);
		}
		return true;
	}

	/**
	 * Insert or update beacon in the db
	 * 
	 * @param visitBean
	 */
	private void insertOrUpdate(VisitBean visitBean) {

		// A count of zero means this beacon number has no row for the current event, so a row is
		// inserted; any positive count updates the existing rows instead.
		if (isBeaconNoExist(visitBean.getBeaconNo()) == 0) { // Insert Mode
			insertBeaconNo(visitBean);
		} else {

			updateBeaconNo(visitBean); // Update Mode
		}
	}

	/**
	 * Updates DateTime against beaconNo in CurrentVisitors table
	 * 
	 * @param bean
	 *            : beaconNo and time
	 */
	private void updateBeaconNo(VisitBean bean) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// The update matches on beacon number and the current event, so every CurrentVisitors
			// row of that number in the event gets the new time, whatever its activation code.
			db.execSQL("UPDATE " + TABLE_CurrentVisitors + " SET "
					+ COL_PROXIMITYDATETIME + " = ? WHERE " + COL_BEACONNO
					+ " = ? AND " + COL_EVENTID + " = ?", new Object[] { bean.getTime(),
					String.valueOf(bean.getBeaconNo()), String.valueOf(EventPreferenceData.getEventID(context)) });
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.ed(context, e);
		}

	}

	/**
	 * Checks if beaconNo exits in CurrentVisitors table for the current event
	 * 
	 * @param beaconNo
	 *            : beacon no
	 * @return value: shows if beacon no exists in table or not
	 */
	private long isBeaconNoExist(String beaconNo) {
		// Stays 0 if the query throws, and insertOrUpdate then inserts a new row.
		long value = 0;
		Cursor res = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			String qryString = "SELECT count(" + COL_BEACONNO + ") from "
					+ TABLE_CurrentVisitors + " where " + COL_BEACONNO
					+ " =  ? AND " + COL_EVENTID + " = ?";
			res = db.rawQuery(qryString,
					new String[] { String.valueOf(beaconNo), String.valueOf(EventPreferenceData.getEventID(context)) });

			// count() returns exactly one row, so the loop reads one value.
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				value = res.getInt(0);

				res.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.ed(context, e);
		} finally {
			try {
				closeCursor(res);

			} catch (SQLException e) {
				e.printStackTrace();
				Logger.ed(context, e);
			}
		}

		return value;
	}

	public String getBeaconJsonData(String limit) {

		// Null is returned when BeaconsData has no usable row or JSON building fails, so callers
		// must check before uploading.
		String jsonArrayString = null;
		try {
			jsonArrayString = getBeaconJsonArrayData(limit);
		} catch (JSONException e) {
			Logger.ed(context, e);
		}

		return jsonArrayString;
	}

	/**
	 * Getting event ID and activation code stored in BeaconData table
	 * 
	 * @return Array of event ID and activation code in string.
	 */
	public String[] getEventIDAndActivationCode() {
		Cursor res = null;
		// Slot 0 holds the event ID and slot 1 the activation code of one BeaconsData row, so each
		// upload covers a single pair; rows of other pairs wait until this pair is flushed. Null
		// is returned for an empty table, and also when reading throws, for example when getString
		// returns null and toString is then called on it.
		String[] eventIDAndActivationCode = new String[2];
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String qryString = "SELECT " + COL_EVENTID + ", " + COL_ACTIVATION_CODE + " from " + TABLE_BeaconData +
					" LIMIT " + quote + "1" + quote;
			res = db.rawQuery(qryString, null);

			res.moveToFirst();
			while (res.isAfterLast() == false) {
				eventIDAndActivationCode[0] = res.getString(0).toString();
				eventIDAndActivationCode[1] = res.getString(1).toString();

				return eventIDAndActivationCode;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeCursor(res);

			} catch (Exception e) {
				e.printStackTrace();
				Logger.ed(context, e);
			}
		}
		return null;
	}

	private String getBeaconJsonArrayData(String limit) throws JSONException {
		// Reset first, so a build that reads no rows leaves index at -1 and a later
		// flushBeaconData deletes nothing.
		index = -1;
		String[] eventIDAndActivationCode = getEventIDAndActivationCode();
		String eventID = null;
		String activationCode = null;
		if (eventIDAndActivationCode != null) {
			eventID = eventIDAndActivationCode[0];
			activationCode = eventIDAndActivationCode[1];
		}
		if (eventID == null || activationCode == null) {
			return null;
		}
		String where = COL_EVENTID + "=? AND " + COL_ACTIVATION_CODE + "=?";
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are sorted by ascending BeaconDataID and capped at the caller's limit; for example,
		// "50" takes the 50 oldest rows of this pair. BeaconDataID is unique, so the distinct flag
		// drops no rows.
		Cursor cursor = db.query(true, TABLE_BeaconData, COLUMNS_DATA_UPLOAD,
				where, new String[] { eventID, activationCode }, null, null,
				COL_BEACONDATAID + " ASC", String.valueOf(limit));

		JSONArray resultSet = new JSONArray();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						if (cursor.getString(i) != null) {
							// Each column name is swapped for its short key from minifykeyMap,
							// e.g. RSSI becomes R and Major becomes MJ.
							rowObject
									.put(minifykeyMap.get(cursor.getColumnName(i)),
											cursor.getString(i));
							// Rows arrive in ascending ID order, so the last setIndex leaves the
							// largest ID sent; rows 7, 8 and 9 leave index at 9.
							if (cursor.getColumnName(i).equalsIgnoreCase(
									COL_BEACONDATAID)) {
								setIndex(cursor.getInt(cursor
										.getColumnIndex(COL_BEACONDATAID)));
							}
						} else {
							// A null column is sent as an empty string, so every row object has
							// the same keys.
							rowObject
									.put(minifykeyMap.get(cursor.getColumnName(i)), "");

						}

					} catch (Exception e) {
						Logger.ed(context, e);
					}

				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		closeCursor(cursor);
		// The API key and URL are looked up per event with keys built from the event ID; event 12
		// uses APIKEY_EventID(12) and URL_EventID(12).
		setApiKey(EventPreferenceData.getEventApiKey("APIKEY_EventID("
				+ eventID + ")", context));
		setUrl(EventPreferenceData.getEventUrl("URL_EventID(" + eventID + ")",
				context));
		setEventID(eventID);
		setActivationCode(activationCode);

		// In the payload, E holds the event ID, DE holds the device ID and activation code joined
		// by a vertical bar, and S holds the array of row objects.
		return new JsonBuilder.Builder(context).addOject(

				minifykeyMap.get(COL_EVENTID), eventID)
				.addOject(minifykeyMap.get(COL_DEVICEID),
						Utils.getDeviceID(context) + "|" + activationCode)
				.addOject(minifykeyMap.get(KEY_BEACON_DATAS), resultSet)
				.build().toString();
	}

	public String apiKey;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	// getting number of rows in the beacon table
	public boolean hasBeaconRecords() {
		// Counts rows of every event and also refreshes numberofRecords as a side effect.
		SQLiteDatabase db = this.getReadableDatabase();

		long rowCount = android.database.DatabaseUtils.queryNumEntries(db,
				TABLE_BeaconData);
		setNumberofRecords(rowCount);
		return rowCount > 0;
	}

	/* Error Log Related */

	public ErrorLogData getErrorLogJsonData(Context context, String eventID,
			String activationCode) {
		// Wraps up to ten error rows in an envelope with the device name (MF), the OS, the device
		// ID (DE), a fixed App tag and the rows under S. The returned ErrorLogData carries the
		// error ID of the last row read, which the caller can pass to flushErrorLogData.
		ErrorLogData errorLogData = getErrorLogJsonArray(eventID, activationCode);

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MF", Utils.getDeviceName());
			jsonObject.put("OS", Utils.getDeviceOS());
			jsonObject.put("DE", Utils.getDeviceID(context));
			jsonObject.put("Tag", "App");
			jsonObject.put("S", errorLogData.getJsonArray());
		} catch (JSONException e) {

			Logger.ed(context, e);
		}
		errorLogData.setJsonObject(jsonObject);
		return errorLogData;
	}

	private ErrorLogData getErrorLogJsonArray(String eventID, String activationCode) {

		ErrorLogData errorLogData = new ErrorLogData();

		String[] columns = { COL_ERRORID, COL_ERRORLOGMESSAGE, COL_ERRORLOGTIME, };
		SQLiteDatabase db = this.getWritableDatabase();
		// Reads up to ten rows with no ORDER BY and no event filter; the E and Act values come
		// from the caller's arguments, not from stored columns.
		Cursor cursor = db.query(true, TABLE_ErrorLog, columns, null, null,
				null, null, null, "10");

		JSONArray resultSet = new JSONArray();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				try {
					// ErrorID is left out of the row object and only overwrites errorLogData's ID,
					// so the last row read sets the final value.
					if (cursor.getColumnName(i).equalsIgnoreCase(COL_ERRORID)) {
						errorLogData.setErrorID(cursor.getInt(i));

					} else if (cursor.getColumnName(i).equalsIgnoreCase(COL_ERRORLOGTIME)) {
						// Read as a long, so the time is sent as a JSON number rather than a
						// string.
						long utc = cursor.getLong(i);
						rowObject.put(COL_ERRORLOGTIME, utc);

					} else if (cursor.getString(i) == null) {
						rowObject.put(cursor.getColumnName(i), "");


					} else {
						// E and Act are added only in this branch, so a row gets them only when
						// its message column is non-null.
						rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						rowObject.put("E", eventID);
						rowObject.put("Act", activationCode); // Activation Code
					}
				} catch (Exception e) {

					Logger.ed(context, e);
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		errorLogData.setJsonArray(resultSet);

		closeCursor(cursor);
		return errorLogData;
	}

	public long addErrorLog(String errorCode, String errorLogMessage,
			long errorLogTime, String userID) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(COL_ERRORCODE, errorCode);
		values.put(COL_ERRORLOGMESSAGE, errorLogMessage);
		values.put(COL_ERRORLOGTIME, errorLogTime);
		// Error Log Related
		values.put(COL_DEVICEOS, Utils.getDeviceOS());
		values.put(COL_USERID, userID);

		// The pattern yields year-month-day hour:minute:second.millis in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		values.put(COL_CREATIONDATETIME, sdf.format(Utils.getProximityDateTimeNow()));
		return db.insert(TABLE_ErrorLog, null, values);

	}

	/**
	 * True when any error row exists, whatever its event.
	 */
	public boolean hasErrorLogRecords() {
		SQLiteDatabase db = this.getWritableDatabase();

		long rowCount = DatabaseUtils.queryNumEntries(db, TABLE_ErrorLog);
		return rowCount > 0;

	}

	/**
	 * Gets list of Event IDs of records stored in BeaconData table
	 * 
	 * @return ArrayList of event ids
	 */
	public ArrayList<String> getEventIdsInTable() {

		// Define ArrayList to store event ids
		ArrayList<String> eventIDs = new ArrayList<String>();

		// DISTINCT returns each event ID once; rows for events 5, 5 and 7 give [5, 7].
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT DISTINCT " + COL_EVENTID + " FROM "
				+ TABLE_BeaconData;

		Cursor c = db.rawQuery(selectQuery, null);

		c.moveToFirst();
		while (c.isAfterLast() == false) {
			eventIDs.add(c.getString(c.getColumnIndex(COL_EVENTID)));
			c.moveToNext();
		}

		closeCursor(c);
		return eventIDs;
	}

	/**
	 * Method to delete sent data from db on specific beacon data ID(index)
	 */
	public void flushBeaconData(int index) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Only rows of the eventID and activationCode set by the last payload build are deleted,
		// so lower IDs of other pairs survive. The int index goes straight into the SQL, and -1
		// matches nothing because AUTOINCREMENT IDs start at 1.
		String sqlCMD = "DELETE FROM " + TABLE_BeaconData + " WHERE "
				+ COL_BEACONDATAID + " <= " + index + " AND " + COL_EVENTID
				+ "=? AND " + COL_ACTIVATION_CODE + "=?";

		try {
			db.execSQL(sqlCMD, new Object[] { String.valueOf(getEventID()),
					String.valueOf(getActivationCode()) });
		} catch (SQLException e) {
			Logger.ed(context, e);
		}

	}

	/**
	 * Deletes beacon data of every event that is not in the given list
	 */
	public void deleteHistoryForEvent(ArrayList<String> preservedEventIDs) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// The table is read first, so an empty table issues no DELETE at all.
			ArrayList<String> eventIDs = getEventIdsInTable();

			if (eventIDs.size() > 0) {

				// removeAll leaves only the IDs not preserved, whether or not any preserved ID
				// was present in the table.
				eventIDs.removeAll(preservedEventIDs);
				// One DELETE runs per remaining event; for example, a table holding events 5 and 7
				// with [7] preserved deletes only event 5's rows. A failure for one event is
				// logged and the loop goes on.
				for (int i = 0; i < eventIDs.size(); i++) {

					String sqlCMD = "DELETE FROM " + TABLE_BeaconData
							+ " WHERE " + COL_EVENTID + "=?";
					try {
						db.execSQL(sqlCMD, new Object[] {
								String.valueOf(eventIDs.get(i)) });
					} catch (SQLException e) {
						Logger.ed(context, e);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public int flushErrorLogData(int index) {

		// Removes every error row with an ID up to index, across all events; the method returns 0
		// whether or not the delete succeeds.
		String sqlCMD = "DELETE FROM " + TABLE_ErrorLog + " WHERE "
				+ COL_ERRORID + " <= " + index;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sqlCMD);
		} catch (SQLException e) {
			Logger.ed(context, e);
		}

		return 0;
	}

	/**
	 * Accepts null. If the first close attempt throws, the finally block tries once more when the
	 * cursor is still open.
	 */
	private void closeCursor(Cursor c) {

		if (c != null) {
			try {

				if (!c.isClosed())
					c.close();

			} catch (Exception e) {
				Logger.ed(context, e);
			} finally {
				if (!c.isClosed())
					c.close();
			}
		}

	}

	/**
	 * 
	 * delete BeaconData on the basis of EventID
	 * 
	 */
	public void deletedDataBaseOnEventID(int EventID) {

		// Removes this event's rows for every activation code.
		String sqlCMD = "DELETE FROM " + TABLE_BeaconData + " WHERE "
				+ COL_EVENTID + " = " + EventID;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(sqlCMD);
		} catch (SQLException e) {
			Logger.ed(context, e);
		}

	}
	
	public HashMap<String, Long> getcurrentVisitorData(String eventId, String ActivationCode) {
		Cursor res = null;
		HashMap<String, Long> currentVisitors = new HashMap<String, Long>();
		// The cutoff is now minus the expiry window in milliseconds; at time T with a 300-second
		// expiry, only rows with ProximityDateTime greater than T minus 300000 are returned.
		long time = System.currentTimeMillis()
				- EventPreferenceData
						.getCurrentVisitorExpirationTimeInSec(context) * 1000;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String qryString = "Select DISTINCT " + COL_BEACONNO + ","
					+ COL_PROXIMITYDATETIME + " from " + TABLE_CurrentVisitors
					+ " where " + COL_EVENTID + " = ?"
					+ " And " + COL_ACTIVATION_CODE + " = ?"
					+ " And " + COL_PROXIMITYDATETIME + " > ?";

			res = db.rawQuery(qryString, new String[] {
					String.valueOf(eventId), String.valueOf(ActivationCode),
					String.valueOf(time) });

			res.moveToFirst();
			while (res.isAfterLast() == false) {
				String beaconNo = res.getString(res
						.getColumnIndex(COL_BEACONNO));
				long timeStamp = res.getLong(res
						.getColumnIndex(COL_PROXIMITYDATETIME));
				// DISTINCT applies to beacon and time pairs, so one beacon number with several
				// times keeps the value of the last row read.
				currentVisitors.put(beaconNo, timeStamp);

				res.moveToNext();
			}
		} finally {
			// There is no catch here: query errors reach the caller after the cursor is closed.
			closeCursor(res);
		}
		return currentVisitors;
	}

	/* TABLE CurrentVisitors */
	private static final String TABLE_CurrentVisitors = "CurrentVisitors";
	private static final String COL_BEACONNO = "BeaconNo";

	/* Columns for TABLE ErrorLog */
	private static final String COL_ERRORID = "ErrorID";
	private static final String COL_ERRORCODE = "ErrorLogTypeCode";
	/**
	 * The error time and message columns have one-letter names because getErrorLogJsonArray puts
	 * raw column names into the JSON as keys.
	 */
	private static final String COL_ERRORLOGTIME = "T";
	private static final String COL_ERRORLOGMESSAGE = "M";
	// Error Log Related
	private static final String COL_DEVICEOS = "DeviceOS";
	private static final String COL_USERID = "UserID";
	private static final String COL_CREATIONDATETIME = "CreationDateTime";

	/* Columns for TABLE BeaconData */
	private static final String COL_Major = "Major";
	private static final String COL_Minor = "Minor"; // Beacon ID
	private static final String COL_DISTANCE = "Distance";
	private static final String COL_RSSI = "RSSI";
	private static final String COL_STATUS = "PrivacyOption";
	private static final String COL_PROXIMITYDATETIME = "ProximityDateTime";
	private static final String COL_EVENTID = "EventID"; // Event ID
	private static final String COL_ACTIVATION_CODE = "ActivationCode"; // Activation Code
	// ID in the DB.
	private static final String COL_BEACONDATAID = "BeaconDataID";
	/**
	 * No table has this column; the name only keys the DE entry of the beacon payload.
	 */
	private static final String COL_DEVICEID = "DeviceID";

	/* Keys that only appear in the minified JSON */
	private static final String KEY_EVENT = "eventKey";
	private static final String KEY_BEACON_DATAS = "BeaconDatas";

	/*
	 * Columns read from the BeaconData table for upload
	 */
	private static final String[] COLUMNS_DATA_UPLOAD = {
			COL_BEACONDATAID, COL_RSSI,
			COL_PROXIMITYDATETIME, COL_Minor,
			COL_Major,
	};

	private static final String[] COLUMNS_ERROR_UPLOAD = { COL_ERRORID,
			COL_ERRORLOGMESSAGE,
			COL_ERRORLOGTIME, };

	// Column/key names mapped to the short keys used in the uploaded JSON
	private static final Map<String, String> minifykeyMap;
	static {
		// Some short keys repeat across payloads: M is BeaconDataID here but the message key in
		// error rows, and A is used for both Minor and KEY_EVENT.
		Map<String, String> aMap = new HashMap<>();
		aMap.put(COL_BEACONDATAID, "M");
		aMap.put(COL_Major, "MJ");
		aMap.put(COL_Minor, "A");
		aMap.put(COL_STATUS, "P");
		aMap.put(COL_DISTANCE, "DS");
		aMap.put(COL_PROXIMITYDATETIME, "T");
		aMap.put(COL_RSSI, "R");
		aMap.put(COL_USERID, "U");
		aMap.put(COL_EVENTID, "E");
		aMap.put(KEY_EVENT, "A");
		aMap.put(KEY_BEACON_DATAS, "S");
		aMap.put(COL_DEVICEID, "DE");
		// Wrapped as unmodifiable so the shared static map cannot be changed after class loading.
		minifykeyMap = Collections.unmodifiableMap(aMap);

	}

}
