/*
 * Persisted account record for the signed-in user, stored through ORMLite in the AccountInfo table
 * and handled by AccountDao. It holds the show code, license key, server and event identifiers,
 * and beacon settings. It is Serializable so it can be passed whole between components.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.AccountDao;

import java.io.Serializable;

@DatabaseTable(tableName = "AccountInfo", daoClass=AccountDao.class)
public class AccountInfo implements Serializable {

	/**
	 * The local row key, which the database assigns. It is separate from serverID.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String username;

	@DatabaseField
	public String showCode;

	@DatabaseField
	public String licenseKey;

	@DatabaseField
	public String company;
	
	@DatabaseField
	public String email;

	@DatabaseField
	public int serverID;

	@DatabaseField
	public int eventID;
	
	@DatabaseField
	public boolean validateScan;
	
	@DatabaseField
	public boolean hasBeacon;
	
	@DatabaseField
	public String beaconID;

	@Override
	public String toString() {
		// Builds a multi-line dump with CRLF line endings. eventID is not included.
		String s = "id : " + id + "\r\n";
		s += "serverID : " + serverID + "\r\n";
		s += "username : " + username + "\r\n";
		s += "showCode : " + showCode + "\r\n";
		s += "licenseKey : " + licenseKey + "\r\n";
		s += "company : " + company + "\r\n";
		s += "email : " + email + "\r\n";
		s += "validate scan : " + validateScan + "\r\n";
		s += "hasBeacon : " + hasBeacon + "\r\n";
		s += "beaconID : " + beaconID + "\r\n";

		return s;
	};

}
