// Stand-in for the Testin crash SDK's asynchronous report thread: reports a caught exception (type 11)
// without the caller waiting.
package com.testin.agent.crash;

import com.testin.agent.record.CrashRecord;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.ReportUtil;

class AsyncReportThread extends Thread {
    private final CrashHandler owner;
    private final int errorType;
    private final String title;
    private final String message;

    AsyncReportThread(CrashHandler owner, int errorType, String title, String message) {
        this.owner = owner;
        this.errorType = errorType;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        CrashRecord record = ReportUtil.createRecord(owner.context, errorType, 11, "", title, message);
        if (DeviceInfo.getReportMode(owner.context) == 0)
            CrashHandler.runSubmit(owner, record);
        else
            ReportUtil.saveRecord(owner.context, record);
    }
}
