/*
 * Fetches XCNotifications by id and bulk-inserts them on a single thread-bound connection,
 * committing a savepoint when done. Lookup errors are swallowed and give null.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.XCNotifications;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;

public class XCNotificationsDao extends BaseDaoImpl<XCNotifications, Integer> {
	
	public XCNotificationsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, XCNotifications.class);
	}

	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public XCNotifications find(int id) {
		XCNotifications xcn = null;
		try {
			xcn = queryBuilder().where().eq("id", id).queryForFirst();
		} catch (Exception e) {	}
		return xcn;
	}
	
	public void insert(Collection<XCNotifications> list) throws Exception {
		DatabaseConnection dbConnection = startThreadConnection();
		Savepoint savePoint = null;
		try {
			savePoint = dbConnection.setSavePoint(null);
			doInsert(list);
		} finally {
			dbConnection.commit(savePoint);
			endThreadConnection(dbConnection);
		}
	}
	
	/**
	 * Per-row failures are ignored, so one bad entry does not stop the batch.
	 */
	private void doInsert(Collection<XCNotifications> list) {
		for(XCNotifications xcn : list) {
			try {
				create(xcn);				
			} catch (Exception e) {/* Ignore */}
		}
	}
}
