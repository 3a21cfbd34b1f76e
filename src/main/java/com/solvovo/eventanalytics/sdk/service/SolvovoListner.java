package com.solvovo.eventanalytics.sdk.service;

import com.estimote.sdk.BeaconManager;

/**
 * EVENT MANAGER SDK
 * <br/>
 * Listener for beacon ranging results.
 */
interface SolvovoListner extends BeaconManager.RangingListener {



}
