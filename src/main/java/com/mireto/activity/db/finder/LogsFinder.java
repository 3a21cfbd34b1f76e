/*
 * Declares a single query that returns the stored log entries.
 */
package com.mireto.activity.db.finder;

import com.mireto.activity.model.Logs;

import java.util.List;

public interface LogsFinder {

	List<Logs> find();
}
