/*
 * Stores answer rows for a qualifier, setting each answer's qualifier before creating it so the
 * row refers to that qualifier. insert runs the loop on one thread-bound connection and commits a
 * savepoint in finally, as the other DAOs do.
 */
package com.mireto.activity.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.QAnswer;
import com.mireto.activity.model.Qualifier;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;

public class QAnswerDao extends BaseDaoImpl<QAnswer, Integer> {

    public QAnswerDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, QAnswer.class);
    }

    public void insert(Collection<QAnswer> qAnswers, Qualifier qualifier) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(qAnswers, qualifier);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    private void doInsert(Collection<QAnswer> qAnswers, Qualifier qualifier) {
        // qAnswers must not be null: unlike LeadQualifierDao there is no null check, so a null
        // collection throws from the loop, and insert still commits in finally.
        for (QAnswer qAnswer : qAnswers) {
            try {
                // The qualifier must be set before create so the stored answer carries the link to
                // it. A failed create skips only that answer.
                qAnswer.qualifier = qualifier;
                // call create for every record
                create(qAnswer);
            } catch (Exception ex) {
            }
        }
    }
}
