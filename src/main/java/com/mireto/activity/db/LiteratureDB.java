/*
 * Counts, inserts, lists, updates and clears literature rows through literatureDao. Nothing here
 * filters by user or license, and write errors are logged through AppLogger instead of thrown.
 */
package com.mireto.activity.db;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.mireto.activity.db.dao.LiteratureDao;
import com.mireto.activity.model.Literature;
import com.mireto.activity.util.AppLogger;

import java.util.Collection;
import java.util.List;

public class LiteratureDB extends DB {
	LiteratureDao literatureDao;
	
	public long countOf() {
	    return literatureDao.countOf();
    }

    public void insert(Collection<Literature> literatures) {
        try {
            literatureDao.insert(literatures);
        } catch (Exception e) {
            AppLogger.error("Error occurred in inserting Literature", e);
        }
    }
    
    public void deleteAll() {
        try {
            // The delete builder has no where clause, so every literature row is removed.
            DeleteBuilder<Literature, Integer> deleteBuilder = literatureDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            AppLogger.error("Error in deleting ", e);
        }
    }

	public List<Literature> find() {
		return literatureDao.find();
	}

    public void update(Literature literature) {
        try {
            // The number of rows updated is only logged, not returned to the caller.
            int updateResult = literatureDao.update(literature);
            AppLogger.log("Update result : " + updateResult);
        } catch (Exception e) {
            AppLogger.error("Error in update lead", e);
        }
    }
}
