/*
 * Callback interface that tells a listener the survey error view has closed.
 */
package com.mireto.activity.listeners;

public interface OnSurveyErrorListener {
	void onErrorViewClose();
}
