/*
 * Queries and changes forwarded-lead rows through an injected ForwardLeadDao. Every read except
 * delete filters on the username column matching the email stored in preferences, which is read on
 * each call. Failures are caught inside each method, so callers get 0, null or no effect instead
 * of an exception.
 */
package com.mireto.activity.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mireto.activity.db.dao.ForwardLeadDao;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.util.AppLogger;

import org.androidannotations.ormlite.annotations.OrmLiteDao;

import java.sql.SQLException;
import java.util.List;

public class ForwardLeadDB extends DB {

    @OrmLiteDao(helper = DBHelper.class)
    ForwardLeadDao forwardLeadDao;

    /**
     * Counts the current user's rows. Any exception returns 0, so an error cannot be told apart
     * from an empty table.
     */
    public long getCount() {
        try {
            QueryBuilder<ForwardLead, Integer> queryBuilder = forwardLeadDao.queryBuilder();
            Where<ForwardLead, Integer> where = queryBuilder.where();
            where.eq("username", pref.email().get());
            return queryBuilder.countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    public void insert(ForwardLead forwardLead) {
        try {
            forwardLeadDao.insert(forwardLead);
        } catch (Exception e) {
            AppLogger.error("Error in creating lead", e);
        }
    }

    public List<ForwardLead> findAll() {
        return forwardLeadDao.findAll(pref.email().get());
    }

    /**
     * Returns one subject used by the current user's forwarded leads, or null when there are no
     * rows or the query fails.
     */
    public String getSubject() {
        String subject = null;
        try {
            GenericRawResults<String[]> rawResults =
                    forwardLeadDao.queryRaw("SELECT DISTINCT subject FROM ForwardLead WHERE username=?",
                            String.valueOf(pref.email().get()));
            // The loop overwrites subject on every row, so with several distinct subjects, for
            // example "A" then "B", the last row returned ("B") wins.
            for (String[] resultArray : rawResults) {
                subject = resultArray[0];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subject;
    }

    /**
     * Deletes by primary key with no username filter; an id that matches no row deletes nothing,
     * and errors are only printed.
     */
    public void delete(int id) {
        DeleteBuilder<ForwardLead, Integer> deleteBuilder = forwardLeadDao.deleteBuilder();
        try {
            Where<ForwardLead, Integer> where = deleteBuilder.where();
            where.eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same count as getCount, but only SQLException is caught here; any other exception
     * reaches the caller.
     */
    public long count(){
        long count = 0;
        try {
            QueryBuilder<ForwardLead, Integer> queryBuilder = forwardLeadDao.queryBuilder();
            Where<ForwardLead, Integer> where = queryBuilder.where();
            where.eq("username", pref.email().get());
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
