/*
 * Reads and writes License rows per username: all of them, by key, active or past by endDate, and
 * the single license marked by isSelected. select writes that flag with raw SQL and selected reads
 * it back. Query errors are logged, and an empty list or null is returned instead.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.License;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Utility;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LicenseDao extends BaseDaoImpl<License, Integer> {

    public LicenseDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, License.class);
    }

    public List<License> all(String username) {
        List<License> licenses = new ArrayList<>();

        try {
            licenses = queryBuilder().where().eq("username", username).query();
        } catch (Exception e) {
            AppLogger.error("License Dao all", e);
        }

        return licenses;
    }

    public List<License> find(String username, String licenseKey) {
        List<License> licenses = new ArrayList<>();

        try {
            licenses = queryBuilder().where()
                .eq("username", username)
                .and()
                .eq("key", licenseKey)
                .query();
        } catch (Exception e) {
            AppLogger.error("License Dao all", e);
        }

        return licenses;
    }

    /**
     * Keeps licenses whose endDate is on or after the date Utility.getDateWOTime returns for the
     * current time. Because past uses < on the same kind of value, a license ending on that date
     * counts as active, not past.
     */
    public List<License> active(String username) {
        List<License> licenses = new ArrayList<>();

        try {
            licenses = queryBuilder().where()
                .eq("username", username)
                .and()
                .ge("endDate", Utility.getDateWOTime(Calendar.getInstance().getTime()))
                .query();
        } catch (Exception e) {
            AppLogger.error("License Dao all", e);
        }

        return licenses;
    }

    /**
     * The first statement clears isSelected on every row of the table, for all users, and the
     * second sets it on the row with this id, so afterwards at most that one row is selected. The
     * order matters: swapped, the clear would undo the new selection.
     */
    public void select(int id) {
        try {
            queryRaw("Update " + this.getTableInfo().getTableName() + " SET isSelected = '0' ");
            queryRaw("Update "
                + this.getTableInfo().getTableName()
                + " SET isSelected = '1' WHERE id="
                + id);
        } catch (Exception e) {
            AppLogger.error("Error in select License ", e);
        }
    }

    /**
     * Returns the first license of this user that has isSelected set. It is null when the selected
     * row belongs to another user or when nothing is selected.
     */
    public License selected(String username) {
        License license = null;
        try {
            license = queryBuilder().where()
                .eq("isSelected", true)
                .and()
                .eq("username", username)
                .queryForFirst();
        } catch (Exception e) {
            AppLogger.error("Error in select License ", e);
        }
        return license;
    }

    /**
     * Licenses whose endDate is before the date from Utility.getDateWOTime, i.e. those that ended
     * before that day.
     */
    public List<License> past(String username) {
        List<License> licenses = new ArrayList<>();

        try {
            licenses = queryBuilder().where()
                .lt("endDate", Utility.getDateWOTime(Calendar.getInstance().getTime()))
                .and()
                .eq("username", username)
                .query();
        } catch (Exception e) {
            AppLogger.error("License Dao all", e);
        }

        return licenses;
    }

    /**
     * Batch insert on one thread-bound connection; the savepoint is committed and the connection
     * released in finally.
     */
    public void insert(List<License> licenses) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(licenses);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    /**
     * Each create has its own try, so a failing license is skipped and the rest are still
     * inserted.
     */
    private void doInsert(List<License> licenses) {
        for (License license : licenses) {
            try {
                // call create for every record
                create(license);
            } catch (Exception ex) {
            }
        }
    }
}
