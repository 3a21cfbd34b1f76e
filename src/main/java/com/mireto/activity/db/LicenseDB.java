/*
 * Stores and reads licenses through licenseDao. Reads are scoped to the user from pref.email(),
 * except select, which passes only an id. Insert errors are logged and not thrown.
 */
package com.mireto.activity.db;

import com.j256.ormlite.table.TableUtils;
import com.mireto.activity.db.dao.LicenseDao;
import com.mireto.activity.db.finder.LicenseFinder;
import com.mireto.activity.model.License;
import com.mireto.activity.util.AppLogger;

import java.util.List;

public class LicenseDB extends DB implements LicenseFinder {
    LicenseDao licenseDao;

    public void insert(boolean isFlushOldData, List<License> licenses) {
        try {
            // When isFlushOldData is true, TableUtils.clearTable empties the whole License table,
            // rows of every user, before the new list is inserted. If clearing throws, the insert
            // is skipped and only the log entry remains.
            if(isFlushOldData)
                TableUtils.clearTable(licenseDao.getConnectionSource(), License.class);
            licenseDao.insert(licenses);
        } catch (Exception e) {
            AppLogger.error("Error occurred inserting license", e);
        }
    }

    public long getCount() {
        try {
            // Counts the current user's licenses. Any exception is swallowed without logging and 0
            // is returned.
            return licenseDao.queryBuilder().where().eq("username", pref.email().get()).countOf();
        } catch (Exception e) {
        }
        return 0;
    }

    public void insert(License target) {
        try {
            licenseDao.create(target);
        } catch (Exception e) {
            AppLogger.error("Error occurred inserting license", e);
        }
    }

    public void select(int id) {
        licenseDao.select(id);
    }

    public License selected() {
        return licenseDao.selected(pref.email().get());
    }

    public List<License> find(String key) {
        return licenseDao.find(pref.email().get(), key);
    }

    @Override
    public List<License> findAll() {
        return licenseDao.all(pref.email().get());
    }

    @Override
    public List<License> findActive() {
        return licenseDao.active(pref.email().get());
    }

    @Override
    public List<License> findPast() {
        return licenseDao.past(pref.email().get());
    }
}
