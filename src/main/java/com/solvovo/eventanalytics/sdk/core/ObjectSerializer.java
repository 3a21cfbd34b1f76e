package com.solvovo.eventanalytics.sdk.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 
 * Class used to get string value from Serializable object
 *
 */
public class ObjectSerializer {

	/**
	 * Method to create a String from serializable object
	 *
	 * @param obj
	 * @return empty string or encoded string obj
	 * @throws IOException
	 */
	public static String serialize(Serializable obj) throws IOException {
		if (obj == null)
			return "";
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		objStream.close();
		// The result uses only the letters a to p, two per byte.
		return encodeBytes(serialObj.toByteArray());
	}

	/**
	 * Method to create a Object from String
	 *
	 * @param str
	 * @return null or boject
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize(String str) throws IOException, ClassNotFoundException {
		// null or "" gives null. Any other input must be a string produced by encodeBytes.
		if (str == null || str.length() == 0)
			return null;
		ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
	}

	/**
	 * Method to convery byte array to string
	 * @param bytes
	 * @return
	 */

	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// The high nibble comes first, offset from 'a', so byte 0x3C becomes "dm". The & 0xF
			// drops the sign bits of negative bytes.
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}

		return strBuf.toString();
	}

	/**
	 * Method to convery string to byte array
	 *
	 * @param str
	 * @return
	 */

	public static byte[] decodeBytes(String str) {
		// Expects an even length. An odd length throws on the final pair.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			// Adds the low nibble, so "dm" gives (3 << 4) + 12 = 60 = 0x3C.
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}

}
