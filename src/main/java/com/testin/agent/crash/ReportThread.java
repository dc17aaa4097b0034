/*
 * Runs one report off the calling thread. It builds a type-10 crash record from the owner's
 * context, then, depending on the device's report mode, uploads it through the owner or only saves
 * it. In both of those modes it sets the owner's finished flag so that submitSync can stop
 * waiting.
 */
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

  ReportThread(CrashHandler owner, int errorType, String title, String message)
  {
    this.owner = owner;
    this.errorType = errorType;
    this.title = title;
    this.message = message;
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
      catch (Exception e)
      {
        CrashHandler.reportException(e);
      }
      finally
      {
        this.owner.finished = true;
      }
      break;
    default:
      break;
    }
    super.run();
  }
}
