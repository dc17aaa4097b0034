// Stand-in for the Testin crash SDK's HttpSender: posts a JSON body and returns the reply ("" on failure).
package com.testin.agent.crash;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSender {
    public static String post(String url, String body, String tag, int timeoutMs) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(tag, "crash report refused: HTTP " + code);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) reply.write(buf, 0, n);
            in.close();
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.w(tag, "crash report failed", e);
            return "";
        }
    }
}
