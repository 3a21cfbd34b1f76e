/*
 * Stored notification with a message, type, subject, callback URL and show code, kept in the
 * XCNotifications table and keyed by a local generated id.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.XCNotificationsDao;

import java.io.Serializable;

@DatabaseTable(tableName = "XCNotifications", daoClass = XCNotificationsDao.class)
public class XCNotifications implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String message;

	@DatabaseField
	public String type;

	@DatabaseField
	public String subject;

	@DatabaseField
	public String callbackUrl;

	@DatabaseField
	public String showCode;


}
