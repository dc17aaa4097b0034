// Stand-in for the Testin crash SDK's agent state: the app context and the report settings.
package com.testin.agent.crash;

import android.content.Context;

public class AgentState {
    public static Context appContext;
    public static final Config config = new Config();

    public static class Config {
        boolean reportOnlyWifi;

        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }
    }
}
