package com.solvovo.eventanalytics.sdk.core;

/**
 * 
 * Callback used to report whether the activation code is invalid.
 *
 */
public interface InvalidActivationCodeInterface{
	/**
	 * inValid is true when the activation code is rejected.
	 */
	public void inValidActivationCode(boolean inValid);
}
