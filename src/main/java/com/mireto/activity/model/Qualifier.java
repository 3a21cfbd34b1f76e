/*
 * Qualifier question tied to a license string, stored in Qualifiers with its answer options loaded
 * eagerly.
 */
package com.mireto.activity.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.QualifierDao;

import java.io.Serializable;

@DatabaseTable(tableName = "Qualifiers", daoClass = QualifierDao.class)
public class Qualifier implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String license;

	@DatabaseField
	public String number;

	@DatabaseField
	public String text;
	
	@DatabaseField
	public int index;
	
	/**
	 * Stored as an int rather than a boolean.
	 */
	@DatabaseField
	public int isRequired;

	/**
	 * Eager, so every answer option is read together with the qualifier.
	 */
	@ForeignCollectionField(columnName = "qualifier_answers", eager = true)
	public ForeignCollection<QAnswer> qAnswers;

	@DatabaseField
	public int type;
	
	/**
	 * Not stored, so it resets to false on each load.
	 */
	public boolean isSelected = false;
	
}
