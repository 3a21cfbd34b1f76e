/*
 * Base type holding the preference wrapper that subclasses read user values from.
 */
package com.mireto.activity.db;

import com.mireto.activity.util.CPref_;

import org.androidannotations.annotations.sharedpreferences.Pref;

public class DB {
    @Pref
    CPref_ pref;
}
