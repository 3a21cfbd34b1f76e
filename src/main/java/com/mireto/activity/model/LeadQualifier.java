/*
 * One answer a lead gave to a qualifier question, stored in LeadQualifiers and tied to its Lead by
 * the lead_id foreign column. Lead loads these eagerly through its qualifiers collection.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LeadQualifierDao;

import java.io.Serializable;

@DatabaseTable(tableName = "LeadQualifiers", daoClass = LeadQualifierDao.class)
public class LeadQualifier implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "lead_id", foreign = true)
	public Lead lead;

	/**
	 * Position of the question. The identity and text fields carry the question key and the
	 * answer.
	 */
	@DatabaseField
	public int index;

	@DatabaseField
	public String identity;

	/**
	 * Lead.isQualifierSet treats "N", in any case, as no answer.
	 */
	@DatabaseField
	public String text;

	@Override
	public String toString() {
		String s = "id:" + id + ",";
		s += "identity:" + identity + ",";
		s += "text:" + text + ",";
		s += "index:" + index;
		return s;
	}

	/**
	 * ORMLite needs a no-arg constructor to build rows it reads.
	 */
	public LeadQualifier() {

	}

	public LeadQualifier(int index, String identity, String text) {
		this.index = index;
		this.identity = identity;
		this.text = text;
	}

}
