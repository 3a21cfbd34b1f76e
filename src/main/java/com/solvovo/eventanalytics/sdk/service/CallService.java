/*
 * Sends a JSON string as an HTTP POST and returns the response body as text. getResponse applies
 * the caller's headers, sets the JSON content type, optionally gzips the body through compress,
 * and reads the reply only for status codes from 200 through 300. It returns null for a null input
 * or any other status. All methods are static and keep no state, apart from a JVM-wide keep-alive
 * property set on very old platforms.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class CallService {

    private static final String TAG_CONTENT_TYPE_FORMAT = "application/json";
    private static final String TAG_CONTENT_TYPE = "Content-Type";
    private static final String TAG_METHOD = "POST";
    private static final String TAG_METHOD_GET = "GET";
    public static final String TAG_API_KEY = "apikey";
    public static final String API_KEY = "YOUR_API_KEY";
    
    /**
     * timeOut is in milliseconds and applies only to connecting, and only when isSetTimeOut is
     * true; compression equal to 1 selects gzip, and any other value sends plain UTF-8. Network
     * failures surface as IOException.
     */
    public static String getResponse(String jSonString, String dataUrl,
    		boolean isSetTimeOut, int timeOut, HashMap<String,String> auth,int compression)
            throws IOException {


        if (jSonString == null) {
            return null;
        }
        // Send the request

        URL url = new URL(dataUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod(TAG_METHOD);
        connection.setDoOutput(true);

        if (auth != null && auth.size() > 0) {
        	for (Map.Entry<String, String> entry : auth.entrySet()) {
        		// Caller headers are applied before Content-Type, so an auth entry named
        		// Content-Type is replaced by the JSON type.
        		connection.setRequestProperty(entry.getKey(), entry.getValue());
        	}
        }
        connection.setRequestProperty(TAG_CONTENT_TYPE, TAG_CONTENT_TYPE_FORMAT);

        // Runs on every request, but only sets the system-wide property below API level 8.
        disableConnectionReuseIfNecessary();

       
        if (isSetTimeOut) {
            connection.setConnectTimeout(timeOut);
        }

        // getOutputStream opens the connection, so the header and timeout settings above must come
        // before it.
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        if(compression==1)
        {
          byte[] b = compress(jSonString);
          wr.write(b);
        }
        else
        {
          // Sent as UTF-8. The gzip path encodes with the platform default charset.
          wr.write(jSonString.getBytes("UTF-8"));
        }
        
        wr.flush();
        wr.close();

        // getResponseCode blocks until the server answers the request that was just written.
        int responseCode = connection.getResponseCode();
        if (responseCode >= 200 && responseCode <= 300) {
            StringBuffer sb = new StringBuffer();
            // The reader uses the platform default charset, and readLine drops line breaks, so a
            // body of "a\nb" comes back as "ab".
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            
    		if(connection != null) {
    			connection.disconnect();
    		}
            
            Log.d("response","response = " + sb.toString());
            return sb.toString();
        }
        else {
    		if(connection != null) {
    			connection.disconnect();
    		}
        }
        // Outside the accepted range the error body is not read, and the caller sees only null.
        return null;
       
    }


    /**
     * getBytes here uses the platform default charset; the length argument is only an initial
     * capacity. Closing the gzip stream writes its trailer, so it must come before toByteArray.
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
    

    private static void disableConnectionReuseIfNecessary() {
        // disable keep-alive below API level 8
    	
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			// Sets a JVM-wide property, so it affects every HTTP connection in the process, not
			// just this request.
			System.setProperty("http.keepAlive", "false");
		}
    }
}
