package com.mireto.activity.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends what the user does to one text file a day in Constant.LOGS_DIR, the files that Admin
 * sends by e-mail.
 */
public class LogWriter {

	public static synchronized void log(String message) {
		Date now = new Date();
		File dir = new File(Constant.LOGS_DIR);
		dir.mkdirs();
		File file = new File(dir, "log-" + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + message + "\r\n");
		} catch (IOException e) {
			AppLogger.error("Error writing log file", e);
		}
	}
}
