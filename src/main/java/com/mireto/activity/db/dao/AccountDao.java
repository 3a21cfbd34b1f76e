/*
 * ORMLite DAO for AccountInfo rows keyed by Integer. It adds a lookup and a delete matched on
 * username and licenseKey, a count matched on a Lead's email and licenseKey, and a batch insert
 * run on one thread-bound connection. The lookup and the count return null or 0 when their query
 * throws.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;

public class AccountDao extends BaseDaoImpl<AccountInfo, Integer> {

    public AccountDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AccountInfo.class);
    }

    /**
     * Returns the first row whose username and licenseKey both match, or null when nothing matches
     * or the query throws.
     */
    public AccountInfo find(String username, String licenseKey) {
        AccountInfo account = null;
        try {
            account = queryBuilder().where().eq("username", username).and().eq("licenseKey", licenseKey).queryForFirst();
        } catch (Exception ex) {

        }
        return account;
    }


    /**
     * Counts rows whose email and licenseKey equal those of the lead. The long from countOf is
     * narrowed to int, and the count stays 0 if the query throws.
     */
    public int getCount(Lead lead) {
        long count = 0;
        try {
            count = queryBuilder().where().eq("email", lead.email).and().eq("licenseKey", lead.licenseKey).countOf();
        } catch (Exception er) {
        }
        return (int) count;
    }

    /**
     * Both conditions must hold, so rows for the same username under another license are kept.
     */
    public void delete(String username, String licenseKey) {
        try {

            DeleteBuilder<AccountInfo, Integer> b = deleteBuilder();
            b.where().eq("licenseKey", licenseKey).and().eq("username", username);
            b.delete();
        } catch (Exception ex) {
            try {
                AppLogger.error("Error in deleting ", ex);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Runs doInsert on a single thread-bound connection under an unnamed savepoint, then commits
     * that savepoint and releases the connection in finally.
     */
    public void insert(Collection<AccountInfo> accountInfos) throws Exception {
        DatabaseConnection conn = startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(accountInfos);
        } finally {
            conn.commit(savePoint);
            endThreadConnection(conn);
        }
    }
    /**
     * Creates each AccountInfo in turn. A row whose create throws is skipped and the remaining
     * rows are still attempted.
     */
    private void doInsert(Collection<AccountInfo> accountInfos) {
        for (AccountInfo accountInfo : accountInfos) {
            try {
                create(accountInfo);
            } catch (Exception ex) {

            }
        }
    }
}
