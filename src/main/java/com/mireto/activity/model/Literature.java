/*
 * Selectable literature item stored in the Literature table and keyed locally by id. The server's
 * identifier is kept in literatureID.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LiteratureDao;

import java.io.Serializable;

@DatabaseTable(tableName = "Literature", daoClass = LiteratureDao.class)
public class Literature implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public int literatureID;

	@DatabaseField
	public String label;

	/**
	 * Not annotated, so the selection is never stored and resets to false after a load.
	 */
	public boolean isSelected = false;

}
