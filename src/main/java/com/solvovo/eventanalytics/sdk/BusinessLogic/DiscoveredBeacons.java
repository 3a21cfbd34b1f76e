package com.solvovo.eventanalytics.sdk.BusinessLogic;

import com.estimote.sdk.Beacon;

import java.util.List;

/**
 * One ranging result on its way to ConsumerThread: the beacons seen and when.
 */
public class DiscoveredBeacons {

	private final List<Beacon> beacons;
	private final long currentTimeMillis;

	public DiscoveredBeacons(List<Beacon> beacons, long currentTimeMillis) {
		this.beacons = beacons;
		this.currentTimeMillis = currentTimeMillis;
	}

	public List<Beacon> getBeacons() {
		return beacons;
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}
}
