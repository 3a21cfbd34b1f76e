/*
 * Counts, inserts, lists and clears text leads through textLeadDao. getCount filters by the user
 * from preferences, while findAll takes the username from the caller.
 */
package com.mireto.activity.db;

import com.j256.ormlite.table.TableUtils;
import com.mireto.activity.db.dao.TextLeadDao;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.util.AppLogger;

import java.util.List;

public class TextLeadDB extends DB {
    TextLeadDao textLeadDao;
    
    /**
     * Counts rows for the current username. Any error is logged and returns 0.
     */
    public long getCount() {
        try {
            return textLeadDao.queryBuilder().where().eq("username", pref.email().get()).countOf();
        } catch (Exception e) {
            AppLogger.error("Error in counting text leads", e);
        }
        return 0;
    }

    public void insert(TextLead lead) {
        try {
            textLeadDao.insert(lead);
        } catch (Exception e) {
            AppLogger.error("Error in creating lead", e);
        }
    }
    
    public List<TextLead> findAll(String username) {
    	// The username comes from the caller, unlike getCount, which reads it from preferences.
    	return textLeadDao.findAll(username);
    }

	public int clearTable(){
		try{
			// Empties the whole TextLead table for every user and returns ORMLite's result, or 0
			// when the call throws.
			return TableUtils.clearTable(textLeadDao.getConnectionSource(), TextLead.class);
		} catch (Exception e) {
            e.printStackTrace();
        }
		return 0;
	}
}
