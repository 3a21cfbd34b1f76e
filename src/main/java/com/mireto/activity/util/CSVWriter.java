package com.mireto.activity.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes rows of comma-separated values; every value is quoted and inner quotes are doubled.
 */
public class CSVWriter {

	Writer writer;

	public CSVWriter(Writer writer) {
		this.writer = writer;
	}

	public void writeNext(String[] row) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < row.length; i++) {
			if (i > 0) {
				line.append(',');
			}
			line.append('"').append(row[i] == null ? "" : row[i].replace("\"", "\"\"")).append('"');
		}
		writer.write(line.append("\n").toString());
	}

	public void flush() throws IOException {
		writer.flush();
	}

	public void close() throws IOException {
		writer.close();
	}
}
