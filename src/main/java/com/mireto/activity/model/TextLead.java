/*
 * Text-message lead that is both persisted in the TextMessage table and mapped by Gson. The
 * capitalised annotations rename the JSON keys.
 */
package com.mireto.activity.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.TextLeadDao;

import java.io.Serializable;

@DatabaseTable(tableName = "TextMessage", daoClass = TextLeadDao.class)
public class TextLead implements Serializable {

	@DatabaseField(generatedId = true)
	@SerializedName("ID")
	public int id;

	/**
	 * Has no SerializedName, so Gson uses the key "username".
	 */
	@DatabaseField
	public String username;

	@DatabaseField
	@SerializedName("FirstName")
	public String firstName;

	@DatabaseField
	@SerializedName("LastName")
	public String lastName;

	@DatabaseField
	@SerializedName("Phone")
	public String phone;

	/**
	 * Gson-only, because it has no DatabaseField annotation; the message text is never stored
	 * locally.
	 */
	@SerializedName("TextMessage")
	public String textMessage;

}
