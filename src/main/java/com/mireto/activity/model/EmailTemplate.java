/*
 * Email subject and body template kept per username in the Emailtemplates table.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.EmailTemplateDao;

import java.io.Serializable;

@DatabaseTable(tableName = "Emailtemplates", daoClass = EmailTemplateDao.class)
public class EmailTemplate implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Not annotated as a database field, so it is never stored and is zero after a load unless set
	 * in memory.
	 */
	public int serverID;

	@DatabaseField
	public String username;

	@DatabaseField
	public String subject;

	@DatabaseField
	public String body;

	@Override
	public String toString() {
		// Newline-separated dump that includes the unpersisted serverID.
		String s = "id : " + id + "\n";
		s += "server id : " + serverID + "\n";
		s += "username : " + username + "\n";
		s += "subject:" + subject + "\n";
		s += "body:" + body + "\n";
		return s;
	};

}
