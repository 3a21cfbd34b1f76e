package com.solvovo.eventanalytics.sdk.service;

/**
 * EVENT MANAGER SDK
 * <br/>
 *
 * A Java helper class that store Application ID and Host details
 */
public class keyHostInfo {

    public String applicationID;
    public String host;

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }


    public void setHost(String host) {
        this.host = host;
    }



    public String getApplicationID() {
        return applicationID;
    }

    public String getHost() {
        return host;
    }

    /**
     * Stores both values as given, with no null or format checks. Both remain changeable through
     * the setters.
     */
    public keyHostInfo(String applicationID, String host) {
        this.applicationID = applicationID;
        this.host = host;
    }
}
