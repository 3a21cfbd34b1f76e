/*
 * ORMLite DAO for ForwardLead rows, with a single insert and a listing filtered by username.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ForwardLeadDao extends BaseDaoImpl<ForwardLead, Integer> {

    public ForwardLeadDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ForwardLead.class);
    }

    /**
     * Failures from create are caught and dropped, so the caller gets no exception.
     */
    public void insert(ForwardLead fl) throws Exception {

            try {
                create(fl);

            } catch (Exception ex) {
            }
    }

    /**
     * Yields the rows for the username. If the query throws, the error is logged and the initial
     * empty list comes back.
     */
    public List<ForwardLead> findAll(String username) {
        List<ForwardLead> list = new ArrayList<ForwardLead>();
        try {
           list =
                    queryBuilder().where().
                    eq("username", username).
                    query();
        } catch (SQLException e) {
            AppLogger.error("List is empty ", e);
        }
        return list;
    }
}
