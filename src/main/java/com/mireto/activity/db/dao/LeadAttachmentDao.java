/*
 * ORMLite DAO for Attachment rows. insert sets each attachment's lead before creating it, all on
 * one thread connection. The lookups return either every attachment or those whose lead_id equals
 * a lead's id.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LeadAttachmentDao extends BaseDaoImpl<Attachment, Integer> {

    public LeadAttachmentDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Attachment.class);
    }

    /**
     * Keeps one thread connection and an unnamed savepoint around doInsert, committing the
     * savepoint and ending the connection in finally.
     */
    public void insert(Collection<Attachment> attachments, Lead lead) throws Exception {
        DatabaseConnection conn = startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(attachments, lead);
        } finally {
            conn.commit(savePoint);
            endThreadConnection(conn);
        }
    }
    /**
     * A null collection inserts nothing. Each attachment's lead field is set before create, so the
     * stored row points at that lead. A row that fails prints its stack trace and the loop
     * continues.
     */
    private void doInsert(Collection<Attachment> attachments, Lead lead) {
        if( attachments == null) return;
        for (Attachment attachment : attachments) {
            try {
                attachment.lead = lead;
                create(attachment);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public List<Attachment> getAllAttachments() {
        List<Attachment> list = new ArrayList<Attachment>();
        try {
            list = queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads lead.id, so lead must not be null. On SQLException the stack trace is printed and an
     * empty list is returned.
     */
    public List<Attachment> findAttchmentByLead(Lead lead) {
        List<Attachment> list = new ArrayList<Attachment>();
        try {
            list = queryBuilder().where().eq("lead_id", lead.id).
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
