/*
 * VIP contact record per username and license, stored in the VIPs table alongside the server's
 * identifier, a message and a validation flag.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.VIPDao;

import java.io.Serializable;

@DatabaseTable(tableName = "VIPs", daoClass = VIPDao.class)
public class VIP implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String username;

	@DatabaseField
	public int serverID;

	@DatabaseField
	public String firstName;

	@DatabaseField
	public String lastName;

	@DatabaseField
	public String email;

	@DatabaseField
	public String licenseKey;

	@DatabaseField
	public String message;

	/**
	 * Stored as an int rather than a boolean.
	 */
	@DatabaseField
	public int validation;
}
