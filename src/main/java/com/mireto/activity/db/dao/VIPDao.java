/*
 * Looks up VIP entries for a username and license, and builds VIP messages for a lead. Most
 * queries swallow exceptions, so callers get an empty string, an empty list, a count of 0 or no
 * deletion instead of an error. Bulk inserts share one thread-bound connection and savepoint.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.VIP;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Utility;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VIPDao extends BaseDaoImpl<VIP, Integer> {

	public VIPDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, VIP.class);
	}

	/**
	 * Tries three matches in order, and the first result that Utility.isValid accepts is returned:
	 * the exact email with validation 0, the email's domain with validation 1, then first and last
	 * name with validation 2. When no row matches, queryForFirst gives null, the vip.message
	 * access throws, and the catch leaves message unchanged.
	 */
	public String getVipMessage(String username, String license, Lead lead) {
		String message = "";
		try {
			VIP vip = queryBuilder().where().eq("username", username).and().eq("licenseKey", license).and()
					.eq("email", lead.email).and().eq("validation", 0).queryForFirst();

			message = vip.message;
		} catch (Exception e) { /* Ignore**/ }

		if(Utility.isValid(message)) {
			return message;
		}

		try {
			String[] part = lead.email.split("@");
			VIP vip = queryBuilder().where().eq("username", username).and().eq("licenseKey", license).and()
					.eq("email", part[1]).and().eq("validation", 1).queryForFirst();

			message = vip.message;
		} catch (Exception e) { /* Ignore**/ }

		if(Utility.isValid(message)) {
			return message;
		}

		try {
			VIP vip = queryBuilder().where().eq("username", username).and().eq("licenseKey", license).and()
					.eq("firstName", lead.firstName).and().eq("lastName", lead.lastName).and().eq("validation", 2).queryForFirst();

			message = vip.message;
		} catch (Exception e) { /* Ignore**/ }

		return message;
	}
	
	public List<VIP> find(String username, String license) {
		List<VIP> vips = new ArrayList<>();
		try {
			vips = queryBuilder().where().eq("username", username).and().eq("licenseKey", license).query();
		} catch (Exception e) {/* Ignore */ }
		
		return vips;
	}
	
	/**
	 * Counts rows by the lead's email and license key; the long count is narrowed to int on
	 * return.
	 */
	public int getCount(Lead lead) {
		long count = 0L;
		try {
			count = queryBuilder().where().eq("email", lead.email).and().eq("licenseKey", lead.licenseKey).countOf();
		} catch (Exception e) {/* Ignore */}
		
		return (int) count;
	}

	public void delete(String username, String license) {
		DeleteBuilder<VIP, Integer> db;
		try {
			db = deleteBuilder();
			db.where().eq("licenseKey", license).and().eq("username", username);
			db.delete();
		} catch (Exception e) {
			try {
				AppLogger.error("Error in deleting ", e);
			} catch (Exception e1) {/* Ignore */}
		}
	}

	/**
	 * The savepoint is committed in finally whether or not doInsert throws, and then the thread
	 * connection is released.
	 */
	public void insert(Collection<VIP> vips) throws Exception {
		DatabaseConnection dbConnection = this.startThreadConnection();
		Savepoint savePoint = null;
		try {
			savePoint = dbConnection.setSavePoint(null);
			doInsert(vips);
		} finally {
			dbConnection.commit(savePoint);
			this.endThreadConnection(dbConnection);
		}
	}
	
	/**
	 * Each VIP is created on its own; a failing row is skipped silently and the rest are still
	 * inserted.
	 */
	private void doInsert(Collection<VIP> vips) {
		for(VIP vip : vips) {
			try {
				create(vip);				
			} catch (Exception e) {/* Ignore */}
		}
	}
}
