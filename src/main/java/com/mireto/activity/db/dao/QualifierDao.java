/*
 * Reads and bulk-writes Qualifier rows through ORMLite, together with their answers through a
 * QAnswerDao built on the same connection source. The lookups filter on the license column and log
 * failures instead of throwing, returning 0 or an empty list. Bulk insert runs every create on one
 * thread-bound connection, starting from a savepoint that is committed in the finally block.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QualifierDao extends BaseDaoImpl<Qualifier, Integer> {
	
	QAnswerDao qAnswerDao;
	
	public QualifierDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Qualifier.class);
        // Sharing the connection source lets the answer inserts in doInsert use the same database
        // as the qualifier rows.
        qAnswerDao = new QAnswerDao(connectionSource);
    }
	
	public long countOf(String license) {
		long count = 0;
		try {
			count = queryBuilder().where().eq("license", license).countOf();
		} catch (Exception e) {
			AppLogger.error("Error in getting count of Survey", e);
		}
		
		return count;
	}
	
	public List<Qualifier> find(String license) {
		List<Qualifier> list = new ArrayList<>();
		try {
			list = queryBuilder().where().eq("license", license).query();
		}catch (Exception e) {
			AppLogger.error("Error in finding Survey", e);
		}
		
		return list;
	}
	
	/**
	 * The finally block commits the savepoint and releases the thread connection even if doInsert
	 * throws; doInsert itself swallows per-item errors.
	 */
	public void insert(Collection<Qualifier> surveys) throws Exception {
		DatabaseConnection dbConnection = this.startThreadConnection();
	    Savepoint savePoint = null;
	    try {
	      savePoint = dbConnection.setSavePoint(null);
	      doInsert(surveys);
	    } finally {
	      dbConnection.commit(savePoint);
	      this.endThreadConnection(dbConnection);
	    }
		
	}
	
	/**
	 * A qualifier whose create or answer insert fails is skipped and the loop moves on. If create
	 * succeeds but the answers fail, the qualifier row is kept without its answers.
	 */
	private void doInsert(Collection<Qualifier> surveys) {
		for(Qualifier survey : surveys) {
			try {
				create(survey);
				qAnswerDao.insert(survey.qAnswers, survey);				
			} catch (Exception e) {/* Ignore */}
		}
	}
}
