/*
 * Manages the app's SQLite database through OrmLite. It creates one table per model class on first
 * open and upgrades version 1 to version 2 by adding a column to Logs. Any other upgrade drops the
 * tables and recreates them. It also offers helpers to drop or empty the tables, and getDBPath
 * returns a path to the database file, copying it to external storage when the app holds the write
 * permission.
 */
package com.mireto.activity.db;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.License;
import com.mireto.activity.model.Literature;
import com.mireto.activity.model.Logs;
import com.mireto.activity.model.QAnswer;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.model.VIP;
import com.mireto.activity.model.XCNotifications;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.Utility;

import java.io.File;
import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Used both for the internal database file and for the name of the copy made in getDBPath.
     */
    public static final String DATABASE_NAME = "CDS_XC_41.db";
    /**
     * Raising this value makes the framework call onUpgrade with the stored and new versions on
     * the next open.
     */
    private static final int DATABASE_VERSION = 2;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created in order; a SQLException stops at the failing class and leaves the
        // rest uncreated, and the error is only logged.
        try {
            TableUtils.createTable(connectionSource, EmailTemplate.class);
            TableUtils.createTable(connectionSource, License.class);
            TableUtils.createTable(connectionSource, Lead.class);
            TableUtils.createTable(connectionSource, LeadQualifier.class);
            TableUtils.createTable(connectionSource, Qualifier.class);
            TableUtils.createTable(connectionSource, QAnswer.class);
            TableUtils.createTable(connectionSource, ForwardLead.class);
            TableUtils.createTable(connectionSource, Attachment.class);
            TableUtils.createTable(connectionSource, VIP.class);
            TableUtils.createTable(connectionSource, AccountInfo.class);
            TableUtils.createTable(connectionSource, TextLead.class);
            TableUtils.createTable(connectionSource, XCNotifications.class);
            TableUtils.createTable(connectionSource, Literature.class);
            TableUtils.createTable(connectionSource, Logs.class);
        } catch (SQLException e) {
            AppLogger.error("Error in DBHelper onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Only the exact 1-to-2 step keeps existing data. Any other pair, for example 1 to 3,
            // takes the drop-and-recreate path and discards every row.
            if (oldVersion == 1 && newVersion == 2) {
                updateLogs(db);
            } else {
                dropTables();
                onCreate(db, connectionSource);
            }
        } catch (Exception e) {
            AppLogger.error("Error in DBHelper onUpgrade", e);
        }
    }

    public void dropTables() {
        try {
            // The true flag tells TableUtils to ignore errors such as a table that does not exist,
            // so dropping works on a partial schema.
            TableUtils.dropTable(connectionSource, License.class, true);
            TableUtils.dropTable(connectionSource, Lead.class, true);
            TableUtils.dropTable(connectionSource, LeadQualifier.class, true);
            TableUtils.dropTable(connectionSource, Qualifier.class, true);
            TableUtils.dropTable(connectionSource, QAnswer.class, true);
            TableUtils.dropTable(connectionSource, EmailTemplate.class, true);
            TableUtils.dropTable(connectionSource, ForwardLead.class, true);
            TableUtils.dropTable(connectionSource, Attachment.class, true);
            TableUtils.dropTable(connectionSource, VIP.class, true);
            TableUtils.dropTable(connectionSource, AccountInfo.class, true);
            TableUtils.dropTable(connectionSource, TextLead.class, true);
            TableUtils.dropTable(connectionSource, XCNotifications.class, true);
            TableUtils.dropTable(connectionSource, Literature.class, true);
        } catch (SQLException e) {
            AppLogger.error("Error in DBHelper onClearTables", e);
        }
    }

    public void clearTables() {
        // Deletes all rows but keeps the table definitions, unlike dropTables.
        try {
            TableUtils.clearTable(connectionSource, License.class);
            TableUtils.clearTable(connectionSource, Lead.class);
            TableUtils.clearTable(connectionSource, LeadQualifier.class);
            TableUtils.clearTable(connectionSource, Qualifier.class);
            TableUtils.clearTable(connectionSource, QAnswer.class);
            TableUtils.clearTable(connectionSource, EmailTemplate.class);
            TableUtils.clearTable(connectionSource, ForwardLead.class);
            TableUtils.clearTable(connectionSource, Attachment.class);
            TableUtils.clearTable(connectionSource, VIP.class);
            TableUtils.clearTable(connectionSource, AccountInfo.class);
            TableUtils.clearTable(connectionSource, TextLead.class);
            TableUtils.clearTable(connectionSource, XCNotifications.class);
            TableUtils.clearTable(connectionSource, Literature.class);
        } catch (SQLException e) {
            AppLogger.error("Error in DBHelper onClearTables", e);
        }
    }

    public static String getDBPath(Context context) {
        // With WRITE_EXTERNAL_STORAGE granted, the database is copied under Constant.DB_DIR and
        // that copy's path is returned. Without it, or on any exception during the copy, the
        // internal database path is returned.
        boolean havePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        File appDbPath = context.getDatabasePath(DATABASE_NAME);
        if (havePermission) {
            try {
                File dir = new File(Constant.DB_DIR);
                if (!dir.exists()) {
                    // mkdir creates only the last directory level, and its result is not checked;
                    // a missing parent makes the later createNewFile throw, which falls back to
                    // the internal path.
                    dir.mkdir();
                }
                File sdLocation = new File(dir, DATABASE_NAME);
                if (sdLocation.exists()) {
                    // Removing the old copy first means each call writes a fresh snapshot rather
                    // than appending to or mixing with a previous one.
                    sdLocation.delete();
                }
                sdLocation.createNewFile();
                Utility.copyFile(appDbPath, sdLocation);
                return sdLocation.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appDbPath.getAbsolutePath();
    }

    /**
     * Adds the dateTimeLong column to Logs only when it is missing, so running the step on a table
     * that already has it changes nothing.
     */
    private void updateLogs(SQLiteDatabase database) throws Exception {
        Cursor c = database.rawQuery("SELECT * FROM Logs", null);
        int datetimeLongIndex = c.getColumnIndex("dateTimeLong");
        // getColumnIndex returns -1 when the query's result has no column of that name.
        if (datetimeLongIndex < 0) {
            String sql = " ALTER TABLE Logs ADD COLUMN dateTimeLong INTEGER DEFAULT 0";
            database.execSQL(sql);
        }

        c.close();
    }
}
