package com.solvovo.eventanalytics.sdk.core;

/**
 * Declares two modes and maps them to nothing else.
 */
public enum EventType {

	/**
	 * Only one event is handled by the SDK.
	 */
	SINGLE,
	/**
	 * Multiple events are handled by the SDK; the upcoming event is selected
	 * from the list.
	 */
	MULTIPLE;

}
