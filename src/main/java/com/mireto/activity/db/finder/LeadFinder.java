package com.mireto.activity.db.finder;

import com.mireto.activity.model.Lead;

import java.util.List;

/**
 * Lead queries, split into manual and scanned leads, optionally paged by offset and size.
 */
public interface LeadFinder {

	List<Lead> findRecent(long ignoreID);

	List<Lead> findManual(String keyword);

	List<Lead> findScanned(String keyword);

	List<Lead> findScanned(String keyword, long offset, long size);

	List<Lead> findInvalidScanned();

	List<Lead> findManual(String keyword, long offset, long size);
}
