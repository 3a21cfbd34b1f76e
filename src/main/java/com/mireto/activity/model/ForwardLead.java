/*
 * Saved forwarding address with a subject line, kept per username in the ForwardLead table.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.ForwardLeadDao;

import java.io.Serializable;

@DatabaseTable(tableName = "ForwardLead", daoClass = ForwardLeadDao.class)
public class ForwardLead implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String username;

	@DatabaseField
	public String subject;

	/**
	 * The unique constraint makes the database reject a second row with the same email, whatever
	 * its username.
	 */
	@DatabaseField(unique = true)
	public String email;

	@Override
	public String toString() {
		String s = "id : " + id + "\n";
		s += "username : " + username + "\n";
		s += "subject:" + subject + "\n";
		s += "email:" + email + "\n";
		return s;
	};

}
