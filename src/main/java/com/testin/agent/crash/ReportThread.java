package com.testin.agent.crash;

import com.testin.agent.record.CrashRecord;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.ReportUtil;

class ReportThread extends Thread
{
  final int errorType;
  final String message;
  final CrashHandler owner;
  final String title;

  ReportThread(CrashHandler paramCrashHandler, int paramInt, String paramString1, String paramString2)
  {
    this.owner = paramCrashHandler;
    this.errorType = paramInt;
    this.title = paramString1;
    this.message = paramString2;
  }

  @Override
  public void run()
  {
    CrashRecord record = ReportUtil.createRecord(this.owner.context, this.errorType, 10, "", this.title, this.message);
    // Mode 0 uploads the record, mode 1 only stores it locally
    switch (DeviceInfo.getReportMode(this.owner.context))
    {
    case 0:
      CrashHandler.runSubmit(this.owner, record);
      break;
    case 1:
      try
      {
        ReportUtil.saveRecord(this.owner.context, record);
      }
      catch (Exception localException)
      {
        CrashHandler.reportException(localException);
      }
      finally
      {
        // Set even if saving fails, which releases submitSync.
        this.owner.finished = true;
      }
      break;
    // Any other mode leaves finished false, so a caller in submitSync keeps waiting.
    default:
      break;
    }
    // The thread was built without a Runnable, so this does nothing.
    super.run();
  }
}
