/*
 * Counts, inserts, finds, updates and deletes qualifier rows through qualifierDao. Only deleteAll
 * reads preferences, using the locked license, and every write catches its error and logs it.
 */
package com.mireto.activity.db;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.mireto.activity.db.dao.QualifierDao;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.AppLogger;

import java.util.Collection;
import java.util.List;

public class QualifierDB extends DB {
	QualifierDao qualifierDao;
	
	public long countOf(String license) {
	    return qualifierDao.countOf(license);
    }

    public void insert(Collection<Qualifier> qualifiers) {
        try {
            // Insert errors are logged and not thrown, so a failed batch looks like a successful
            // one to the caller.
            qualifierDao.insert(qualifiers);
        } catch (Exception e) {
            AppLogger.error("Error occurred in inserting Survey", e);
        }
    }
    
    public void deleteAll() {
        try {
            DeleteBuilder<Qualifier, Integer> deleteBuilder = qualifierDao.deleteBuilder();
            Where<Qualifier, Integer> qb = deleteBuilder.where();
            // Only rows whose license column equals the locked license from preferences are
            // deleted. Qualifiers of other licenses stay.
            qb = qb.eq("license", pref.lockedLicense().get());
            deleteBuilder.delete();
        } catch (Exception e) {
            AppLogger.error("Error in deleting ", e);
        }
    }

	public List<Qualifier> find(String key) {
		return qualifierDao.find(key);
	}

    public void update(Qualifier qualifier) {
        try {
            // The updated row count is only logged, not returned.
            int updateResult = qualifierDao.update(qualifier);
            AppLogger.log("Update result : " + updateResult);
        } catch (Exception e) {
            AppLogger.error("Error in update lead", e);
        }
    }
}
