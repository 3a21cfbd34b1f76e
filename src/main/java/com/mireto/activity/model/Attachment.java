/*
 * One file path attached to a lead, stored in the LeadAttachment table and linked to its Lead
 * through the lead_id foreign column.
 */
package com.mireto.activity.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LeadAttachmentDao;

import java.io.Serializable;

@DatabaseTable(tableName = "LeadAttachment", daoClass = LeadAttachmentDao.class)
public class Attachment implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Defaults to 1 when the no-arg constructor is used.
	 */
	@DatabaseField
	public int type = 1;

	@DatabaseField
	public String path;

	/**
	 * Persisted as the lead's id in lead_id.
	 */
	@DatabaseField(columnName = "lead_id", foreign = true)
	public Lead lead;

	/**
	 * ORMLite needs a no-arg constructor to build rows it reads.
	 */
	public Attachment() {

	}

	public Attachment(int type, String path) {
		this.type = type;
		this.path = path;
	}

	@Override
	public String toString() {
		String s = "id   :" + id + ",";
		// The lead must be non-null here, or toString throws.
		s += "lead :" + lead.id + ",";
		s += "path :" + path + ",";
		s += "type :" + type;
		return s;
	}

}
