/*
 * Serializable record pairing an exhibitor id with a representative name and a date-time string;
 * the event id is set separately.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;

public class ExhibitorInfo implements Serializable {
    private static final long serialVersionUID = 6267138937232317067L;
    public String exhibitorId;
    public String repName;
    public String datetime;
    public String eventid;

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    /**
     * eventid stays null until setEventid is called.
     */
    public ExhibitorInfo(String exhibitorId, String repName, String datetime){
        this.exhibitorId=exhibitorId;
        this.repName=repName;
        this.datetime=datetime;
    }
}
