package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.util.Date;

/**
 * Times of the syncs with the server.
 */
public class SyncService {

    /**
     * Now, in the UTC form Utils.stringToDate reads.
     */
    public static String getUTCtime() {
        return Utils.getUTCtime(new Date());
    }
}
