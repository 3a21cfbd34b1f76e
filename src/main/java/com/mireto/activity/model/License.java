/*
 * Stored license entry for a username, kept in the Licenses table. It holds the key, terminal,
 * status, seat count, validity dates, owner name and company.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LicenseDao;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Licenses", daoClass = LicenseDao.class)
public class License implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String username;

	@DatabaseField
	public String key;

	@DatabaseField
	public String terminalID;

	@DatabaseField
	public String licenseStatus;

	/**
	 * Kept as a string rather than a number.
	 */
	@DatabaseField
	public String availableSeats;

	/**
	 * Both dates are stored as epoch milliseconds.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date startDate;

	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date endDate;

	@DatabaseField
	public String name;

	@DatabaseField
	public String company;

	/**
	 * Persisted, so the selected license survives a restart.
	 */
	@DatabaseField
	public boolean isSelected = false;

	/**
	 * Defaults to false when not set.
	 */
	@DatabaseField
	public boolean lrOnly = false;

}
