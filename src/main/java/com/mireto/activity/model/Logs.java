/*
 * Local activity log entry stored in the Logs table. getInstance stamps the entry with the current
 * time, both as formatted text and as milliseconds.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LogsDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@DatabaseTable(tableName = "Logs", daoClass = LogsDao.class)
public class Logs {
	/**
	 * One formatter shared by every call to getInstance.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd hh:mm:ss:SSS");
	
	@DatabaseField(generatedId = true)
	public int id;
	
	/**
	 * The text columns default to empty strings at the database level.
	 */
	@DatabaseField(defaultValue = "")
	public String badge;
	
	@DatabaseField(defaultValue = "")
	public String action;

	@DatabaseField(defaultValue = "")
	public String dateTimeST;

	@DatabaseField
	public long dateTimeLong;

	@DatabaseField(defaultValue = "")
	public String data;
	
	@DatabaseField(defaultValue = "")
	public String error;
	
	/**
	 * Both timestamps come from the same Calendar, so the text and millisecond values agree.
	 * Badge, data and error are left for the caller to fill.
	 */
	public static Logs getInstance(final String action) {
		final Logs logs = new Logs();
		logs.action = action;
		final Calendar calendar = Calendar.getInstance();
		logs.dateTimeST = simpleDateFormat.format(calendar.getTime());
		logs.dateTimeLong = calendar.getTimeInMillis();
		return logs;
	}
	
}
