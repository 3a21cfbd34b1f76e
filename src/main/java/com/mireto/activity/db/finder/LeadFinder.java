package com.mireto.activity.db.finder;

import com.mireto.activity.model.Lead;

import java.util.List;

/**
 * Lead queries, split into manual and scanned leads, optionally bounded by start and end.
 */
public interface LeadFinder {

	List<Lead> findRecent(long epoch);

	List<Lead> findManual(String username);

	List<Lead> findScanned(String username);

	List<Lead> findScanned(String username, long start, long end);

	List<Lead> findInvalidScanned();

	List<Lead> findManual(String username, long start, long end);
}
