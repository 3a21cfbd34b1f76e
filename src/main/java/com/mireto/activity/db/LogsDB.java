/*
 * Stores and reads log entries through logsDao and prunes old ones. The bulk insert can first
 * empty the whole Logs table, and errors are logged and not thrown.
 */
package com.mireto.activity.db;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.mireto.activity.db.dao.LogsDao;
import com.mireto.activity.db.finder.LogsFinder;
import com.mireto.activity.model.Logs;
import com.mireto.activity.util.AppLogger;

import java.util.Calendar;
import java.util.List;

public class LogsDB extends DB implements LogsFinder {
    LogsDao logsDao;

	public void insert(boolean isFlushOldData, List<Logs> logs) {
		try {
			if(isFlushOldData)
				TableUtils.clearTable(logsDao.getConnectionSource(), Logs.class);
			logsDao.insert(logs);
		} catch (Exception e) {
			AppLogger.error("Error occurred inserting logs", e);
		}
	}

	public void insert(Logs target) {
		try {
			logsDao.create(target);
		} catch (Exception e) {
			AppLogger.error("Error occurred inserting logs", e);
		}
	}

    @Override
	public List<Logs> find() {
		return logsDao.find();
	}

    /** Deletes log entries older than six months. */
    public int clearOlderRecords() {
		try {
			// The cutoff is now minus six months by Calendar.add, which clamps the day: run on 31
			// August, it becomes 28 or 29 February.
			Calendar dtCalendar = Calendar.getInstance();
			dtCalendar.add(Calendar.MONTH, -6);
			DeleteBuilder<Logs, Integer> deleteBuilder = logsDao.deleteBuilder();
			// le makes the cutoff itself inclusive. ne 0 keeps rows whose dateTimeLong is 0, which
			// would otherwise always fall before the cutoff and be deleted.
			deleteBuilder.where().le("dateTimeLong",  dtCalendar.getTimeInMillis()).and().ne("dateTimeLong", 0);
			return deleteBuilder.delete();
		} catch (Exception e) {
			AppLogger.error("Error occurred inserting logs", e);
		}
		return 0;
	}


}
