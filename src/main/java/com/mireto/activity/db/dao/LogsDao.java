/*
 * Keeps Logs rows: find returns all of them, or an empty list when the query fails, and insert
 * stores a batch. insert runs the loop on one thread-bound connection and commits a savepoint in
 * finally, so the connection is released even on failure.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Logs;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class LogsDao extends BaseDaoImpl<Logs, Integer> {

    public LogsDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, Logs.class);
    }

    public List<Logs> find() {
        List<Logs> logs = new ArrayList<>();

        try {
            logs = queryBuilder().query();
        } catch (Exception e) {
            AppLogger.error("Logs Dao all", e);
        }

        return logs;
    }

    public void insert(List<Logs> logs) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(logs);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    /**
     * Each create has its own try, so one failing record is skipped while the remaining logs are
     * still inserted.
     */
    private void doInsert(List<Logs> logs) {
        for (Logs log : logs) {
            try {
                // call create for every record
                create(log);
            } catch (Exception ex) {
            }
        }
    }
}
