/*
 * Stores text leads and lists them per username through ORMLite. Inserts pass errors to the
 * caller, while a failed query yields an empty list.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TextLeadDao extends BaseDaoImpl<TextLead, Integer> {
	
	public TextLeadDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TextLead.class);
	}
	
	/**
	 * Create errors are thrown on to the caller.
	 */
	public void insert(TextLead lead) throws Exception {
		try {
			create(lead);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns the empty list created here when the query throws SQLException, so callers never
	 * receive null.
	 */
	public List<TextLead> findAll(String username) {
		List<TextLead> leads = new ArrayList<>();
		try {
			leads = queryBuilder().where().eq("username", username).query();
		} catch (SQLException e) {
			AppLogger.error("List is empty ", e);
		}
		
		return leads;
	}
}
