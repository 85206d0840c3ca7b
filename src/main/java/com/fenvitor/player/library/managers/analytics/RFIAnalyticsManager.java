/*
 * Sends one GET request to the analytics URL from the cfg_rfi_analytics_url string resource each
 * time trackStationView is called. Each request runs on its own new thread, and the response code
 * and body are only logged, so the caller gets nothing back. An empty URL turns every call into a
 * no-op.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the stats to RFI for a station
 * It uses the configured analytics url
 */

public class RFIAnalyticsManager {

    private static final String TAG = RFIAnalyticsManager.class.getSimpleName();

    /**
     * Read once in the constructor, so later calls all hit the same URL.
     */
    private String serverUrl;

    public RFIAnalyticsManager(Context context) {
        serverUrl = context.getString(R.string.cfg_rfi_analytics_url);
        Log.d(TAG, "serverUrl=" + serverUrl);
    }

    /**
     * The lock covers only the empty check and the thread start; the request itself runs after
     * this returns, so two quick calls can have requests in flight at the same time.
     */
    public synchronized void trackStationView() {
        if (StringUtil.isStringEmpty(serverUrl)) {
            return;
        }

        try {
            // A fresh thread per call keeps network I/O off the caller's thread, which Android
            // forbids on the main thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // A one-element array lets the inner try/catch set the body; it is used only
                    // for the log line.
                    final String[] result = new String[1];

                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL requestURL = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                        // Timeouts are in milliseconds: 15 s to connect and 10 s between reads. A
                        // timeout lands in the outer catch.
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        Log.d(TAG, "response=" + responseCode);

                        StringBuffer sb = new StringBuffer();
                        InputStream inputStream = null;

                        try {
                            // HttpURLConnection throws here for error status codes such as 404, so
                            // the body stays null and only the code gets logged.
                            inputStream = new BufferedInputStream(conn.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                            String inputLine = "";
                            while ((inputLine = bufferedReader.readLine()) != null) sb.append(inputLine);

                            result[0] = sb.toString();
                        } catch (Exception e) {
                            Log.i(TAG, "Error reading InputStream");
                            result[0] = null;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    Log.i(TAG, "Error closing InputStream");
                                }
                            }
                        }

                        Log.d(TAG, "result=" + result[0]);
                        conn.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
