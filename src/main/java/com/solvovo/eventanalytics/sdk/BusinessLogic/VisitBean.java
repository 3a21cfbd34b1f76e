package com.solvovo.eventanalytics.sdk.BusinessLogic;

import java.io.Serializable;

/**
 * Bean for a visit held in memory before being saved
 */
public class VisitBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized visits readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -1591616149827460878L;

	private String beaconNo;
	private long time;

	public String getBeaconNo() {
		return beaconNo;
	}

	public void setBeaconNo(String beaconNo) {
		this.beaconNo = beaconNo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Constructor to bind beaconNo and epoch time 
	 * @param _beaconNo
	 * @param _ct
	 */
	public VisitBean(String _beaconNo, long _ct) {
		beaconNo = _beaconNo;
		time = _ct;
	}
}
