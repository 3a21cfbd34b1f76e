/*
 * Reads and deletes lead attachments through the leadAttachmentDao field, which every method uses
 * and which must be set first, as LeadAttachmentDB_ does when it is built.
 */
package com.mireto.activity.db;

import com.mireto.activity.db.dao.LeadAttachmentDao;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;

import java.util.List;

public class LeadAttachmentDB extends DB {
    LeadAttachmentDao leadAttachmentDao;

	public List<Attachment> findAllAttachments(){
		return leadAttachmentDao.getAllAttachments();
	}

	/**
	 * Failures are logged, not thrown, so callers cannot tell whether the row was removed.
	 */
	public void delete(Attachment attachment) {
		try {
			leadAttachmentDao.delete(attachment);
		} catch (Exception e) {
			AppLogger.error("Error in deleting attachment", e);
		}
	}

	/**
	 * Passes the lead straight to the DAO, with no username filter added here.
	 */
	public List<Attachment> findAttchmentByLead(Lead lead) {
		return leadAttachmentDao.findAttchmentByLead(lead);
	}
}
