/*
 * Reads and writes account records through an AccountDao injected with DBHelper and a preference
 * wrapper, which this class redeclares and which hides DB's field. The insert methods catch and
 * log every failure, so callers cannot detect one. delete and find select the record by the stored
 * email and locked-license values.
 */
package com.mireto.activity.db;

import com.mireto.activity.db.dao.AccountDao;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;

import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import java.util.Collection;

public class AccountDB extends DB {

    @OrmLiteDao(helper = DBHelper.class)
    AccountDao accountDao;

    @Pref
    CPref_ pref;

    /**
     * Passes the whole collection to the DAO in one call.
     */
    public void insert(Collection<AccountInfo> accounts) {
        try {
            accountDao.insert(accounts);
        } catch (Exception e) {
            AppLogger.error("Error occurred in inserting Account info", e);
        }
    }

    public void insert(AccountInfo account) {
        try {
            accountDao.create(account);
        } catch (Exception e) {
            AppLogger.error("Error occurred in inserting Account info", e);
        }
    }

    public int getCount(Lead lead) {
        return accountDao.getCount(lead);
    }

    /**
     * The email and locked-license preferences are read on each call, so the records affected
     * follow the current stored values.
     */
    public void delete() {
        accountDao.delete(pref.email().get(), pref.lockedLicense().get());
    }

    public AccountInfo find() {
        return accountDao.find(pref.email().get(), pref.lockedLicense().get());
    }
}
