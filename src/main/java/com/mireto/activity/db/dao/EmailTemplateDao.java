/*
 * ORMLite DAO for EmailTemplate rows. It offers single inserts, queries filtered by username and a
 * full table clear through TableUtils.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mireto.activity.model.EmailTemplate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmailTemplateDao extends BaseDaoImpl<EmailTemplate, Integer> {

    public EmailTemplateDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EmailTemplate.class);
    }

    /**
     * Exceptions from create are caught inside, so a failed row is not stored and nothing reaches
     * the caller.
     */
    public void insert(EmailTemplate mt) throws Exception {

        try {
            create(mt);

        } catch (Exception ex) {
        }
    }

    /**
     * Returns every template for the username. On SQLException the stack trace is printed and the
     * empty list is returned.
     */
    public List<EmailTemplate> findAll(String username) {
        List<EmailTemplate> list = new ArrayList<EmailTemplate>();
        try {
            list =
                    queryBuilder().where().
                            eq("username", username).
                            query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first template for the username, or null when there is none or the query fails.
     */
    public EmailTemplate getRow(String username){
        EmailTemplate emailTemplate = null;
        try {
            emailTemplate = queryBuilder().where().
                    eq("username", username).
                    queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailTemplate;
    }

    /**
     * Empties the whole EmailTemplate table for every username, not only the current one.
     */
    public void  clear(){
        try {
            TableUtils.clearTable(connectionSource, EmailTemplate.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
