/*
 * Queries and changes leads for the user whose value pref.email() holds, through the LeadDao and
 * LeadQualifierDao that LeadDB_ sets up. Most lookups pass that value to the DAO as the username
 * filter. Manual-entry lookups and counts also pass pref.lockedLicense(), while scanned ones do
 * not. Methods built on ORMLite builders catch exceptions, print them and return 0, false or an
 * empty list, so an error looks the same as an empty result. insert and update log failures
 * through AppLogger instead of throwing.
 */
package com.mireto.activity.db;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mireto.activity.db.dao.LeadDao;
import com.mireto.activity.db.dao.LeadQualifierDao;
import com.mireto.activity.db.finder.LeadFinder;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeadDB extends DB implements LeadFinder {
    LeadDao leadDao;

    LeadQualifierDao leadQualifierDao;

	@Override
	public List<Lead> findScanned(String keyword) {
		// The keyword and the current user's value go straight to the DAO. Scanned leads are not
		// limited by the locked license.
		return leadDao.allScanned(pref.email().get(), keyword);
	}

	@Override
	public List<Lead> findScanned(String keyword, long offset, long size) {
		return leadDao.allScanned(pref.email().get(), keyword, offset, size);
	}

	@Override
	public List<Lead> findManual(String keyword) {
		// Manual leads are also filtered by the locked license from preferences, so changing that
		// preference changes which manual leads come back.
		return leadDao.allManual(pref.email().get(), keyword, pref.lockedLicense().get());
	}

	@Override
	public List<Lead> findManual(String keyword, long offset, long size) {
		return leadDao.allManual(pref.email().get(), keyword, pref.lockedLicense().get(), offset, size);
	}

	@Override
    public List<Lead> findInvalidScanned() {
		return leadDao.allInvalidScanned(pref.email().get());
	}

	public long getManualCount() {
		return leadDao.manualCount(pref.email().get(), pref.lockedLicense().get());
	}

	@Override
    public List<Lead> findRecent(long ignoreID) {
		return leadDao.recent(pref.email().get(), ignoreID);
	}

    public long getOfflineCount() {
        return leadDao.getOfflineCount(pref.email().get(), pref.lockedLicense().get());
    }

    public List<Lead> findOffline() {
        return leadDao.offline(pref.email().get(), pref.lockedLicense().get());
    }

    /**
     * Uses the same user and license pair as getOfflineCount and findOffline.
     */
    public void resetAllOffline() {
        leadDao.resetAllOffline(pref.email().get(), pref.lockedLicense().get());
    }

	public Lead fromId(int id) {
		// The lookup is by id alone, with no user filter.
		return leadDao.fromId(id);
	}

    public Lead findDuplicate(Lead lead) {
        return leadDao.findDuplicate(lead);
    }

	public void insert(Lead lead) {
		// A failed insert is only logged, so the caller gets no sign that the lead was not stored.
		try {
			leadDao.insert(lead);
		} catch (Exception e) {
			AppLogger.error("Error in creating lead", e);
		}
	}

    /**
     * Each argument is the 0 or 1 that its column must hold for a lead to be deleted. This class
     * only adds the username filter.
     */
    public void delete(int isInvalid, int isOnline, int isManual) {
        leadDao.delete(pref.email().get(), isInvalid, isOnline, isManual);
    }

    public int deleteInvalidLead(int lead_id) {
        // Deletes the row with this id only if it also belongs to the current user. Returns the
        // number of rows removed, or 0 when nothing matches or the delete throws.
        try {
            DeleteBuilder<Lead, Integer> deleteBuilder = leadDao.deleteBuilder();
            Where<Lead, Integer> qb = deleteBuilder.where();
            qb = qb.eq("id", lead_id);
            qb = qb.and().eq("username", pref.email().get());
            return deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

	public int update(Lead lead) {
        // The value returned is the row count from updating the lead itself. The qualifier updates
        // never change it.
        int updateResult = 0;
        try {
            updateResult = leadDao.update(lead);
            if (lead.qualifiers != null) {
                for (LeadQualifier qualifier: lead.qualifiers) {
                    // Sets each qualifier's back-reference to this lead before saving it, so the
                    // stored qualifier row points at the lead being updated.
                    qualifier.lead = lead;
                    leadQualifierDao.update(qualifier);
                }
            }
		} catch (Exception e) {
			AppLogger.error("Error in update lead", e);
		}
        return updateResult;
	}

    /**
     * Unlike most methods here, the username comes from the caller and not from preferences.
     */
    public List<Lead> notRandomSelected(String username){
        return leadDao.notRandomSelected(username);
    }

    public List<Lead> isRandomSelected(String username){
        return leadDao.isRandomSelected(username);
    }

    public Lead getLead(int lead_id) {
        return leadDao.getLead(pref.email().get(), lead_id);
    }

    /**
     * Scanned means isManualEntry is false. Invalid leads are left out whether synced or not, and
     * any SQLException gives 0.
     */
    public Long countScannedLead() {
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("isInvalid", false).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Long countScannedLead(String keyword){
        try {
            // The keyword is wrapped in % on both sides and passed as a bound SelectArg, so "ann"
            // matches "Joanna" in firstName, lastName or company. An empty keyword gives "%%",
            // which matches any non-null value.
            return leadDao.queryBuilder().where().like("firstName", new SelectArg("%"+keyword+"%")).or().like("lastName", new SelectArg("%"+keyword+"%")).
                    or().like("company", new SelectArg("%"+keyword+"%")).and().eq("isManualEntry", false).and().eq("username", pref.email().get()).and().eq("isInvalid", false).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Manual counts add the locked-license filter, unlike the scanned counts, and do not leave out
     * invalid leads.
     */
    public Long countManualLead() {
        try {
            return leadDao.queryBuilder().where().eq("isManualEntry", true).
                    and().eq("username", pref.email().get()).and().eq("licenseKey", pref.lockedLicense().get()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Uses the same keyword matching as countScannedLead(String), limited to manual leads of the
     * current user and the locked license.
     */
    public Long countManualLead(String keyword){
        try {
            return leadDao.queryBuilder().where().like("firstName", new SelectArg("%"+keyword+"%")).or().like("lastName", new SelectArg("%"+keyword+"%")).
                    or().like("company", new SelectArg("%"+keyword+"%")).and().eq("isManualEntry", true).and().eq("username", pref.email().get()).and().eq("licenseKey", pref.lockedLicense().get()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public boolean hasNoSynced() {
        try {
            // countOf() > 0 turns the count into a test: true when at least one valid scanned lead
            // of the current user has isOnline false. On error it returns false, the same as when
            // no such lead exists.
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("isInvalid", false).
                    and().eq("isOnline", false).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts scanned leads with isOnline true. isInvalid is not checked here.
     */
    public Long countUploadedLead(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("isOnline", true).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * This method and the four below share one filter, the current user's non-manual leads, and
     * differ only in the fixed rating value from 1 to 5. isInvalid is not checked.
     */
    public Long countOneStarRating(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("rating", 1).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Long countTwoStarRating(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("rating", 2).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Long countThreeStarRating(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("rating", 3).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Long countFourStarRating(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("rating", 4).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Long countFiveStarRating(){
        try {
            return leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).and().eq("rating", 5).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public List<Lead> getLeadByDate(Date fromDate, Date toDate){
        // Starts as an empty list, so an SQLException still returns a non-null, empty result.
        List<Lead> result = new ArrayList<Lead>();
        try {
            // The range is half-open, ge on fromDate and lt on toDate. With fromDate at midnight
            // of one day and toDate at midnight of the next, only that day's scans come back, and
            // equal dates return nothing.
            result = leadDao.queryBuilder().where().eq("username", pref.email().get()).
                    and().eq("isManualEntry", false).
                    and().ge("scannedLocalTime", fromDate).and().lt("scannedLocalTime", toDate).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int updateLiteratureID(int lead_id, String selectedLiteratures) {
        try {
            // Matches by id alone, without the user filter. It stores the new selection and sets
            // isOnline to false, so a valid scanned lead counts again in hasNoSynced. Returns the
            // updated row count, or 0 on error.
            UpdateBuilder<Lead, Integer> updateBuilder = leadDao.updateBuilder();

            Where<Lead, Integer> qb = updateBuilder.where();
            qb = qb.eq("id", lead_id);
            updateBuilder.updateColumnValue("selectedLiteratures", selectedLiteratures);
            updateBuilder.updateColumnValue("isOnline", false);

            return updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
