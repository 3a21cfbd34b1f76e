package com.mireto.activity.util;

import android.net.Uri;
import android.os.Environment;

/**
 * Folders of the app on the shared storage, and the purchase page of a show.
 */
public class Constant {

	public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LeadCapture";
	public static final String LOGS_DIR = APP_DIR + "/Logs";
	public static final String IMAGE_DIR = APP_DIR + "/Images";
	public static final String DB_DIR = APP_DIR + "/Database";
	/**
	 * Absolute and ending in "/", so it serves alone and after a storage root alike.
	 */
	public static final String EXPORT_DIR = APP_DIR + "/Export/";

	public static String getPurchaseUrl(String showCode, int serverID, String email) {
		return "https://registration.example/connect/v4_5_3/purchase.php?ShowCode=" + Uri.encode(showCode)
				+ "&ServerID=" + serverID + "&Email=" + Uri.encode(email);
	}
}
