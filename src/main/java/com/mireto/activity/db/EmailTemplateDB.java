/*
 * Accesses email templates through an injected DAO, scoped by the email stored in preferences.
 * findAll and getRow pass that email, which is read on each call. insert logs failures and update
 * prints them, so neither reports an error to the caller.
 */
package com.mireto.activity.db;

import com.mireto.activity.db.dao.EmailTemplateDao;
import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.util.AppLogger;

import org.androidannotations.ormlite.annotations.OrmLiteDao;

import java.sql.SQLException;
import java.util.List;

public class EmailTemplateDB extends DB {
    @OrmLiteDao(helper = DBHelper.class)
    EmailTemplateDao emailTemplateDao;

    public void insert(EmailTemplate template) {
        try {
            emailTemplateDao.insert(template);
        } catch (Exception e) {
            AppLogger.error("Error in creating Email Template", e);
        }
    }

    /**
     * Goes straight to the DAO with no exception handling, unlike insert and update.
     */
    public void clear() {
        emailTemplateDao.clear();
    }

    public List<EmailTemplate> findAll() {
        return emailTemplateDao.findAll(pref.email().get());
    }

    public EmailTemplate getRow() {
        return emailTemplateDao.getRow(pref.email().get());
    }

    public void update(EmailTemplate emailTemplate) {
        try {
            emailTemplateDao.update(emailTemplate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
