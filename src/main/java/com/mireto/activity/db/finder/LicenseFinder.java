/*
 * Declares queries for all licenses, the active licenses and the past licenses.
 */
package com.mireto.activity.db.finder;

import com.mireto.activity.model.License;

import java.util.List;

public interface LicenseFinder {

	List<License> findAll();

	List<License> findActive();

	List<License> findPast();
}
