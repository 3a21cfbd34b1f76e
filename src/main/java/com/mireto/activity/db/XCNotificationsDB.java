/*
 * Stores and looks up XCNotifications rows through XCNotificationsDao; XCNotificationsDB_ assigns
 * the dao and pref fields.
 */
package com.mireto.activity.db;

import com.mireto.activity.db.dao.XCNotificationsDao;
import com.mireto.activity.model.XCNotifications;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;

public class XCNotificationsDB extends DB {

    XCNotificationsDao dao;
    CPref_ pref;

    /**
     * Returns the row count that create reports, or 0 when create throws and the error is logged.
     */
    public int insert(XCNotifications notification){
        int result = 0;
        try {
            result =  dao.create(notification);
        }
        catch (Exception ex){
            AppLogger.error("Error occurred in inserting XC Notification", ex);
        }
        return result;
    }

    public XCNotifications find(int notificationId){
        return dao.find(notificationId);
    }
}
