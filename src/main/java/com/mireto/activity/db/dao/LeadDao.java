/*
 * Stores and queries Lead rows through ORMLite's query builder, filtering on username, licenseKey
 * and the isOnline, isInvalid, isManualEntry and isRandomSelected flags. Most read methods catch
 * database errors and return a default (0, an empty list, a blank Lead or null) instead of
 * throwing. Inserting a lead creates its row first and then passes its qualifiers and attachments
 * to LeadQualifierDao and LeadAttachmentDao, which link each child to that lead. Lists of scanned
 * leads exclude manual entries, and lists of manual leads contain only them.
 */
package com.mireto.activity.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Utility;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class LeadDao extends BaseDaoImpl<Lead, Integer> {
    /**
     * Child DAOs built in the constructor on the same connection source; both insert paths use
     * them to store the lead's qualifiers and attachments after the lead row itself has been
     * created.
     */
    LeadQualifierDao leadQualifierDao;
    LeadAttachmentDao leadAttachmentDao;

    public LeadDao(ConnectionSource dataSource) throws SQLException {
        super(dataSource, Lead.class);

        leadQualifierDao = new LeadQualifierDao(dataSource);
        leadAttachmentDao = new LeadAttachmentDao(dataSource);
    }

    /**
     * Counts this user's leads under this license that are not yet online and not flagged invalid,
     * including manual entries. Any query error yields 0, so 0 can mean either no such rows or a
     * failure.
     */
    public long getOfflineCount(String username, String licenseKey) {
        try {
            return queryBuilder().where()
                .eq("username", username)
                .and()
                .eq("licenseKey", licenseKey)
                .and()
                .eq("isOnline", false)
                .and()
                .eq("isInvalid", false)
                .countOf();
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Matches on username, license and badge without looking at isInvalid, and returns the first
     * match's id. 0 stands both for "no match" and for a query error.
     */
    public int find(Lead objLead) {
        Lead lead;
        int leadId = 0;
        try {
            lead = queryBuilder()
                .where()
                .eq("username", objLead.username)
                .and()
                .eq("licenseKey", objLead.licenseKey)
                .and()
                .eq("badge", objLead.badge)
                .queryForFirst();
            if (lead != null) {
                leadId = lead.id;
            }
        } catch (Exception e) {
        }

        return leadId;
    }

    /**
     * Same match as find, but invalid leads are skipped and the row itself is returned. With no
     * match, or on error, a new Lead is returned instead of null, so callers cannot detect absence
     * with a null check.
     */
    public Lead findDuplicate(Lead objLead) {
        try {
            Lead lead = queryBuilder()
                .where()
                .eq("username", objLead.username)
                .and()
                .eq("licenseKey", objLead.licenseKey)
                .and()
                .eq("badge", objLead.badge)
                .and()
                .eq("isInvalid", false)
                .queryForFirst();
            if (lead != null) {
                return lead;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Lead();
    }

    /**
     * Counts manual entries for the user and license; unlike getOfflineCount, invalid and
     * already-online rows are included.
     */
    public long manualCount(String username, String licenseKey) {
        long count = 0;
        try {
            count = queryBuilder().where()
                .eq("isManualEntry", true)
                .and()
                .eq("username", username)
                .and()
                .eq("licenseKey", licenseKey)
                .countOf();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Looks up by the id column; returns null both when no row exists and when the query fails
     * (the failure is logged).
     */
    public Lead fromId(int id) {
        Lead lead = null;
        try {
            lead = queryBuilder().where()
                .eq("id", id)
                .queryForFirst();
        } catch (Exception e) {
            AppLogger.error("Error getting lead from id ", e);
        }

        return lead;
    }

    /**
     * Returns at most five scanned (non-manual) leads of the user, newest scanUTC first, leaving
     * out the row whose id equals currentId. License key and isInvalid are not filtered here.
     */
    public List<Lead> recent(String username, long currentId) {
        List<Lead> leads = new ArrayList<>();

        try {
            leads = queryBuilder()
                .orderBy("scanUTC", false)
                .limit(5L)
                .where()
                .eq("isManualEntry", false)
                .and()
                .eq("username", username)
                .and()
                .ne("id", currentId)
                .query();
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Returns the user's scanned, non-invalid leads, newest first. When Utility.isValid accepts
     * search, the query also tests firstName, lastName and company with LIKE '%search%'; otherwise
     * no text filter is applied.
     */
    public List<Lead> allScanned(String username, String search) {
        List<Lead> leads = new ArrayList<>();

        try {
            if (Utility.isValid(search)) {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .where()
                    .like("firstName", "%" + search + "%")
                    .or()
                    .like("lastName", "%" + search + "%")
                    .or()
                    .like("company", "%" + search + "%")
                    .and()
                    .eq("isManualEntry", false)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("isInvalid", false)
                    .query();
            } else {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .where()
                    .eq("isManualEntry", false)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("isInvalid", false)
                    .query();
            }
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Paged form of allScanned: offset skips that many rows of the ordered result and limit caps
     * the page size, e.g. offset 20 with limit 10 returns the 21st to 30th rows. The two branches
     * call offset, limit and orderBy in a different order, but each call only sets an option on
     * the builder before query runs.
     */
    public List<Lead> allScanned(String username, String search, long offset, long limit) {
        List<Lead> leads = new ArrayList<>();

        try {
            if (Utility.isValid(search)) {
                leads = queryBuilder()
                    .offset(offset)
                    .limit(limit)
                    .orderBy("scanUTC", false)
                    .where()
                    .like("firstName", "%" + search + "%")
                    .or()
                    .like("lastName", "%" + search + "%")
                    .or()
                    .like("company", "%" + search + "%")
                    .and()
                    .eq("isManualEntry", false)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("isInvalid", false)
                    .query();
            } else {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .offset(offset)
                    .limit(limit)
                    .where()
                    .eq("isManualEntry", false)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("isInvalid", false)
                    .query();
            }
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Returns manual entries for the user and license, newest first, with the same optional name
     * and company search as allScanned. Invalid rows are not excluded here.
     */
    public List<Lead> allManual(String username, String search, String licenseKey) {
        List<Lead> leads = new ArrayList<>();
        try {
            if (Utility.isValid(search)) {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .where()
                    .like("firstName", "%" + search + "%")
                    .or()
                    .like("lastName", "%" + search + "%")
                    .or()
                    .like("company", "%" + search + "%")
                    .and()
                    .eq("isManualEntry", true)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("licenseKey", licenseKey)
                    .query();
            } else {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .where()
                    .eq("isManualEntry", true)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("licenseKey", licenseKey)
                    .query();
            }
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Paged form of allManual; offset and limit work as in the paged allScanned.
     */
    public List<Lead> allManual(String username, String search, String licenseKey, long offset,
        long limit) {
        List<Lead> leads = new ArrayList<>();
        try {
            if (Utility.isValid(search)) {
                leads = queryBuilder()
                    .offset(offset)
                    .limit(limit)
                    .orderBy("scanUTC", false)
                    .where()
                    .like("firstName", "%" + search + "%")
                    .or()
                    .like("lastName", "%" + search + "%")
                    .or()
                    .like("company", "%" + search + "%")
                    .and()
                    .eq("isManualEntry", true)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("licenseKey", licenseKey)
                    .query();
            } else {
                leads = queryBuilder()
                    .orderBy("scanUTC", false)
                    .offset(offset)
                    .limit(limit)
                    .where()
                    .eq("isManualEntry", true)
                    .and()
                    .eq("username", username)
                    .and()
                    .eq("licenseKey", licenseKey)
                    .query();
            }
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Lists every invalid lead of the user, newest first, whatever its license, online state or
     * entry type.
     */
    public List<Lead> allInvalidScanned(String username) {
        List<Lead> leads = new ArrayList<>();

        try {
            leads = queryBuilder()
                .orderBy("scanUTC", false)
                .where()
                .eq("username", username)
                .and()
                .eq("isInvalid", true)
                .query();
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Raw update that marks all of the user's leads under this license as not online and sets
     * scanKey to an empty string, so getOfflineCount and offline report them again. Both values
     * are bound through ? placeholders, and the number of changed rows is only logged.
     */
    public void resetAllOffline(String username, String licenseKey) {
        try {
            long count = updateRaw("UPDATE Leads SET scanKey='', isOnline=0 WHERE username=?"
                + " AND licenseKey=?", username, licenseKey);
            AppLogger.log("Record updated: " + count);
        } catch (Exception e) {
            AppLogger.error("Error updating leads", e);
        }
    }

    /**
     * Returns the leads waiting for upload: not online, scanned rather than manual, not invalid,
     * for this user and license. getOfflineCount counts the same set but also counts manual
     * entries, so the two numbers can differ.
     */
    public List<Lead> offline(String username, String licenseKey) {
        List<Lead> leads = new ArrayList<>();

        try {
            leads = queryBuilder()
                .where()
                .eq("isOnline", false)
                .and()
                .eq("username", username)
                .and()
                .eq("isManualEntry", false)
                .and()
                .eq("isInvalid", false)
                .and()
                .eq("licenseKey", licenseKey)
                .query();
        } catch (Exception e) {
            AppLogger.error("Lead Dao all", e);
        }

        return leads;
    }

    /**
     * Deletes the user's leads whose three flags equal the given ints, e.g. delete(user, 0, 1, 0)
     * removes valid, online, scanned leads. The flag values are written into the SQL text as
     * quoted numbers while username is bound as a parameter; errors are logged and not thrown.
     */
    public void delete(String username, int isInvalid, int isOnline, int isManual) {
        try {
            this.executeRaw("DELETE FROM "
                + this.getTableInfo().getTableName()
                + " WHERE isInvalid='"
                + isInvalid
                + "' AND isOnline='"
                + isOnline
                + "' AND isManualEntry='"
                + isManual
                + "' AND username=?", username);
        } catch (Exception e) {
            AppLogger.error("Error in deleting lead", e);
        }
    }

    /**
     * Runs the whole batch on one thread-bound connection. The savepoint is committed and the
     * connection released in finally, so both happen even when doInsert throws.
     */
    public void insert(List<Lead> leads) throws Exception {

        // perform operations under a single connection
        final DatabaseConnection connection = startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavePoint(null);
            doInsert(leads);
        } finally {
            connection.commit(savepoint);
            endThreadConnection(connection);
        }
    }

    /**
     * create must come before the child inserts so the qualifiers and attachments reference a lead
     * row that already exists. Failures are printed and not rethrown, so this method does not
     * throw to its caller.
     */
    public void insert(Lead lead) throws Exception {
        try {

            create(lead);
            leadQualifierDao.insert(lead.qualifiers, lead);
            leadAttachmentDao.insert(lead.attachments, lead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lead is handled in its own try, so a failing record is skipped and the loop moves on to
     * the next one. If a child insert fails, the lead row created just before it stays in the
     * table.
     */
    private void doInsert(List<Lead> leads) {
        for (Lead lead : leads) {
            try {
                // call create for every record
                create(lead);
                leadQualifierDao.insert(lead.qualifiers, lead);
                leadAttachmentDao.insert(lead.attachments, lead);

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the user's scanned leads that are not yet marked isRandomSelected; only SQLException
     * is caught here.
     */
    public List<Lead> notRandomSelected(String username) {
        List<Lead> leads = new ArrayList<Lead>();

        try {
            leads = queryBuilder().where()
                .eq("username", username)
                .and()
                .eq("isRandomSelected", false)
                .and()
                .eq("isManualEntry", false)
                .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return leads;
    }

    /**
     * Returns the user's scanned leads already marked isRandomSelected, with the latest
     * drawTimestamp first.
     */
    public List<Lead> isRandomSelected(String username) {
        List<Lead> leads = new ArrayList<Lead>();

        try {
            leads = queryBuilder().orderBy("drawTimestamp", false).where()
                .eq("username", username)
                .and()
                .eq("isRandomSelected", true)
                .and()
                .eq("isManualEntry", false)
                .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return leads;
    }

    /**
     * Returns the lead with this id only when it belongs to username; otherwise, or on an
     * SQLException, it returns null.
     */
    public Lead getLead(String username, int leadId) {

        try {
            List<Lead> lead = queryBuilder().where()
                .eq("username", username)
                .and()
                .eq("id", leadId)
                .query();

            if (lead.size() > 0) {
                return lead.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private GenericRawResults<Lead> executeQuery(String query) throws Exception {
        return queryRaw(query, new RawRowMapper<Lead>() {
            @Override
            public Lead mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                Lead lead = new Lead();

                int i = 0;
                for (String str : resultColumns) {
                    Log.e("db", columnNames[i] + "=" + str);
                    i++;
                }

                lead.id = Integer.parseInt(resultColumns[columnIndex("id", columnNames)]);
                lead.username = resultColumns[columnIndex("username", columnNames)];
                lead.firstName = resultColumns[columnIndex("firstName", columnNames)];
                lead.lastName = resultColumns[columnIndex("lastName", columnNames)];
                lead.title = resultColumns[columnIndex("title", columnNames)];
                lead.company = resultColumns[columnIndex("company", columnNames)];
                lead.street1 = resultColumns[columnIndex("street1", columnNames)];
                lead.street2 = resultColumns[columnIndex("street2", columnNames)];
                lead.city = resultColumns[columnIndex("city", columnNames)];
                lead.state = resultColumns[columnIndex("state", columnNames)];
                lead.zipCode = resultColumns[columnIndex("zipCode", columnNames)];
                lead.country = resultColumns[columnIndex("country", columnNames)];
                lead.phone = resultColumns[columnIndex("phone", columnNames)];
                lead.email = resultColumns[columnIndex("email", columnNames)];
                lead.badge = resultColumns[columnIndex("badge", columnNames)];
                lead.showCode = resultColumns[columnIndex("showCode", columnNames)];
                lead.rating = Integer.parseInt(resultColumns[columnIndex("rating", columnNames)]);
                lead.notes = resultColumns[columnIndex("notes", columnNames)];
                lead.isOnline =
                    Boolean.parseBoolean(resultColumns[columnIndex("isOnline", columnNames)]);
                lead.licenseKey = resultColumns[columnIndex("licenseKey", columnNames)];
                lead.scanKey = resultColumns[columnIndex("scanKey", columnNames)];
                lead.allowDupes =
                    Boolean.parseBoolean(resultColumns[columnIndex("allowDupes", columnNames)]);
                lead.isEmailSent =
                    Boolean.parseBoolean(resultColumns[columnIndex("isEmailSent", columnNames)]);
                lead.isLeadForward =
                    Boolean.parseBoolean(resultColumns[columnIndex("isLeadForward", columnNames)]);
                lead.isRandomSelected = Boolean.parseBoolean(
                    resultColumns[columnIndex("isRandomSelected", columnNames)]);
                lead.imageName = resultColumns[columnIndex("imageName", columnNames)];
                lead.isManualScan =
                    Boolean.parseBoolean(resultColumns[columnIndex("isManualScan", columnNames)]);
                lead.lNameChar = resultColumns[columnIndex("lNameChar", columnNames)];
                lead.isInvalid =
                    Boolean.parseBoolean(resultColumns[columnIndex("isInvalid", columnNames)]);
                lead.isManualEntry =
                    Boolean.parseBoolean(resultColumns[columnIndex("isManualEntry", columnNames)]);

                return lead;
            }
        });
    }

    /**
     * Searches the column names in order, ignoring case, and returns the position of the first
     * match, or -1 when the name is not present.
     */
    private int columnIndex(String name, String[] columnNames) {
        for (int i = 0; i < columnNames.length; i++) {
            if (name.equalsIgnoreCase(columnNames[i])) {
                return i;
            }
        }
        return -1;
    }
}
