// Stand-in for the Testin crash SDK's DeviceInfo: the upload settings.
package com.testin.agent.util;

import android.content.Context;

public class DeviceInfo {
    public static int getTimeout(Context context) {
        return 30000;
    }

    // 0 uploads reports, 1 only stores them
    public static int getReportMode(Context context) {
        return 0;
    }
}
