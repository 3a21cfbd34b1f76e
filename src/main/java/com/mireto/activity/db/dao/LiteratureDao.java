/*
 * Keeps Literature rows with a count, a full listing and a batch insert. The count and the listing
 * log errors and return 0 or an empty list instead of throwing. The insert runs on one
 * thread-bound connection and commits a savepoint in finally.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Literature;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LiteratureDao extends BaseDaoImpl<Literature, Integer> {

    public LiteratureDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, Literature.class);
    }

    /**
     * Overrides the base count with a version that catches errors, logs them and returns 0, so
     * callers need not handle SQLException, but 0 then also stands for a failure.
     */
    @Override
    public long countOf() {
        long count = 0;

        try {
            count = queryBuilder().countOf();
        } catch (Exception e) {
            AppLogger.error("Error in getting count of Survey", e);
        }

        return count;
    }

    public List<Literature> find() {
        List<Literature> literatures = new ArrayList<>();

        try {
            literatures = queryBuilder().query();
        } catch (Exception e) {
            AppLogger.error("Error in finding Literature", e);
        }

        return literatures;
    }

    /**
     * Takes any Collection; the savepoint is committed and the connection released in finally,
     * even if doInsert throws.
     */
    public void insert(Collection<Literature> literatures) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(literatures);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    /**
     * A failing create skips only that item, and the loop goes on with the rest.
     */
    private void doInsert(Collection<Literature> literatures) {
        for (Literature literature : literatures) {
            try {
                // call create for every record

                create(literature);
            } catch (Exception ex) {
            }
        }
    }
}
