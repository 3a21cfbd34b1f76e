/*
 * Lists the privacy choices and maps each one to the text value used for it.
 */
package com.solvovo.eventanalytics.sdk.core;

public enum PrivacyOption {
	FULL_Opt_in, Partial_Opt_in, Anonymous_Opt_in, Opt_out;

	public static String getPrivacyOption(PrivacyOption privacyOption) {
		String selectedOption = "OPT-OUT";
		// Null maps to "OPT-OUT", the same value as Opt_out.
		if (privacyOption == null) {
			return selectedOption;
		} else if (privacyOption == PrivacyOption.FULL_Opt_in) {
			selectedOption = "OPT-IN";
		} else if (privacyOption == PrivacyOption.Partial_Opt_in) {
			selectedOption = "PARTIAL-LOGIN";
		} else if (privacyOption == PrivacyOption.Anonymous_Opt_in) {
			selectedOption = "ANONYMOUS-LOGIN";
		} else if (privacyOption == PrivacyOption.Opt_out) {
			selectedOption = "OPT-OUT";
		}
		return selectedOption;
	}
}
