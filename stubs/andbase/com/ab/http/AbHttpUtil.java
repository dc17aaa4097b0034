// Stand-in for AndBase's AbHttpUtil: a form POST off the main thread, its outcome reported on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbHttpUtil {
    private static AbHttpUtil instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and one shared instance is returned, whereas AndBase's AbHttpUtil
     * builds its HTTP client from the context.
     */
    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) instance = new AbHttpUtil();
        return instance;
    }

    // Called from the main thread, so onStart runs there before the request.
    public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(params.encode().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    body = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    if (!ok) error = new IOException("HTTP " + code);
                    conn.disconnect();
                } catch (IOException e) {
                    error = e;
                }
                final int status = code;
                final String content = body;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) listener.onSuccess(status, content);
                        else listener.onFailure(status, content, failure);
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
