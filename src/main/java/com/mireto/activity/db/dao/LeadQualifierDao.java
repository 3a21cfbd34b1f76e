/*
 * Stores a lead's qualifier rows, pointing each qualifier at the given Lead before creating it so
 * the stored row refers to that lead. insert runs the loop on one thread-bound connection and
 * commits a savepoint in finally; LeadDao calls it right after a lead row has been created.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;

public class LeadQualifierDao extends BaseDaoImpl<LeadQualifier, Integer> {

    public LeadQualifierDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, LeadQualifier.class);
    }

    public void insert(Collection<LeadQualifier> leadQualifiers, Lead lead) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(leadQualifiers, lead);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    private void doInsert(Collection<LeadQualifier> leadQualifiers, Lead lead) {
        // A null collection means there is nothing to store; insert still commits the savepoint
        // and releases the connection.
        if (leadQualifiers == null) return;

        for (LeadQualifier leadQualifier : leadQualifiers) {
            try {
                // The lead must be set before create so the new row carries the link to it. A
                // failed create skips only that qualifier.
                leadQualifier.lead = lead;

                // call create for every record
                create(leadQualifier);
            } catch (Exception ex) {
            }
        }
    }
}
