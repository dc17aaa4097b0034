// Stand-in for the Testin crash SDK's CommonUtil: Wi-Fi check, stack trace text, report time.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.AgentState;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {
    private static long time;

    public static boolean isWifi() {
        if (AgentState.appContext == null) return false;
        NetworkInfo info = ((ConnectivityManager) AgentState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    // null means now
    public static void updateTime(Long t) {
        time = t != null ? t : System.currentTimeMillis();
    }

    public static long getTime() {
        return time;
    }
}
