/*
 * Sends one blocking HTTPS POST of form-encoded parameters to a fixed endpoint and returns the
 * whole reply as a UTF-8 string. Both timeouts may be changed through timeout before post is
 * called; since the call blocks, it cannot run on the Android main thread.
 */
package com.mireto.activity.net;

import android.content.Context;
import android.util.Log;

import com.mireto.activity.util.Utility;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class SyncAPI {

    Context context;
    int connectionTimeOut = 25 * 1000;
    int responseTimeOut = 25 * 1000;

    /**
     * Takes seconds and sets both limits, e.g. timeout(10) gives 10000 ms; returns this for
     * chaining.
     */
    public SyncAPI timeout(int timeout) {
        this.connectionTimeOut = this.responseTimeOut = timeout * 1000;
        return this;
    }

    public String post(Map<String, String> params) throws Exception {
        //encoding values to parameters
        StringBuilder values = new StringBuilder("");
        // Every kept pair is prefixed with &, so the body starts with one, e.g.
        // "&action=x&format=xml"; keys are not encoded, and their order follows the map.
        for (String key : params.keySet()) {
            if(Utility.isValid(params.get(key))){
                values.append("&" + key + "=");
                values.append(URLEncoder.encode(params.get(key), "UTF-8"));
            }
        }
        // only the keys are logged, the values carry the session id
        Log.e("param","param::"+params.keySet());
        HttpsURLConnection connect = (HttpsURLConnection) new URL("https://leads.example/connect/v4_5_3/api/api.php")
                .openConnection();
        connect.setRequestMethod("POST");
        connect.setReadTimeout(responseTimeOut);
        connect.setConnectTimeout(connectionTimeOut);
        connect.setDoOutput(true);

        //writing Data in Post Request
        OutputStream writer = connect.getOutputStream();
        writer.write(values.toString().getBytes());
        writer.flush();
        writer.close();

        // Reads the whole reply; an error status makes getInputStream throw, and post passes that
        // to the caller.
        return IOUtils.toString(new BufferedInputStream(connect.getInputStream()), java.nio.charset.StandardCharsets.UTF_8.name());
    }

}
