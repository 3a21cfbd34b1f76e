/*
 * One answer option for a qualifier, stored in QualifierAnswers and linked to its Qualifier
 * through qualifier_id.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.QAnswerDao;

import java.io.Serializable;

@DatabaseTable(tableName = "QualifierAnswers", daoClass = QAnswerDao.class)
public class QAnswer implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "qualifier_id", foreign = true)
	public Qualifier qualifier;

	@DatabaseField
	public String text;
	
	@DatabaseField
	public int sortOrder;
	
	@DatabaseField
	public int multiSelect;
	
	/**
	 * Neither this nor customText is stored. Both hold the current on-screen selection and free
	 * text, and reset after a load.
	 */
	public boolean isSelected = false;
	
	public String customText = "";
}
