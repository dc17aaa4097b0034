// Stand-in for the Testin crash SDK's CrashRecord: one crash or exception to report.
package com.testin.agent.record;

public class CrashRecord {
    private final String packageName;
    private final int errorType;
    private final int type;
    private final String key;
    private final String title;
    private final String message;
    private final long time;

    public CrashRecord(String packageName, int errorType, int type, String key, String title, String message, long time) {
        this.packageName = packageName;
        this.errorType = errorType;
        this.type = type;
        this.key = key;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    public String getPackageName() { return packageName; }

    public int getErrorType() { return errorType; }

    public int getType() { return type; }

    public String getKey() { return key; }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public long getTime() { return time; }
}
