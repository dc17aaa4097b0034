/*
 * Acts as an uncaught exception handler that turns a crash into a report. The report is uploaded
 * together with any pending stored report, or kept locally when the network or Wi-Fi-only setting
 * forbids upload. A crash calls submitSync, which starts a ReportThread and spins until the shared
 * finished flag turns true; the thread, or submitRecord on its behalf, sets that flag once the
 * record is sent or saved. Control then passes to the static appHandler if set, or else to the
 * handler that was the default when this instance was built. reportException sends the agent's own
 * failures as a bare stack trace.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.payload.PayloadBuilder;
import com.testin.agent.record.CrashRecord;
import com.testin.agent.record.ReportStore;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.NetUtil;
import com.testin.agent.util.ReportUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * When set, runs after a crash report instead of the previous default handler.
   */
  public static TestinUncaughtExceptionHandler appHandler;
  private static CrashHandler instance;
  Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  /**
   * Volatile because submitSync reads it in a loop on one thread while a report thread writes it.
   */
  volatile boolean finished = false;
  boolean stopped = false;

  private CrashHandler(Context context)
  {
    this.context = context;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  public static CrashHandler getInstance(Context context)
  {
    // Not synchronized. The context from the first call is kept and later contexts are ignored.
    if (instance == null)
      instance = new CrashHandler(context);
    return instance;
  }

  // Lets the report thread reach the private submitRecord
  static void runSubmit(CrashHandler handler, CrashRecord record)
  {
    handler.submitRecord(record);
  }

  public static void reportException(Exception exception)
  {
    try
    {
      // Sends only on Wi-Fi unless the config allows any network. Every failure, including JSON or
      // HTTP errors, is swallowed so this method never throws.
      if ((CommonUtil.isWifi()) || (!AgentState.config.isReportOnlyWifi()))
      {
        JSONObject json = new JSONObject();
        json.put("et", CommonUtil.getStackTrace(exception));
        if (NetUtil.isNetworkAvailable(AgentState.appContext))
          HttpSender.post(NetUtil.buildUrl("/cpi/crash"), json.toString(), "sdkcatch", 30000);
      }
    }
    catch (Exception e)
    {
    }
  }

  public void submitAsync(int errorType, String title, String message)
  {
    if ((this.context != null) && (!this.stopped))
    {
      CommonUtil.updateTime(null);
      this.finished = false;
      new AsyncReportThread(this, errorType, title, message).start();
    }
  }

  public void submitSync(int errorType, String title, String message)
  {
    if (this.context == null)
    {
      reportException(new Exception("mContext is null"));
    }
    else
    {
      CommonUtil.updateTime(null);
      // Cleared before the thread starts so that a true value left over from an earlier report
      // cannot end the wait below too soon.
      this.finished = false;
      new ReportThread(this, errorType, title, message).start();
      // Block until the report thread marks the submission as finished
      while (!this.finished)
      {
        try
        {
          // Polls every millisecond. Interruptions are reported and the loop keeps waiting.
          Thread.sleep(1L);
        }
        catch (Exception e)
        {
          reportException(e);
        }
      }
    }
  }

  private void submitRecord(CrashRecord record)
  {
    PayloadBuilder builder = new PayloadBuilder();
    ReportStore store = new ReportStore(this.context);
    // A previously stored report, if any, goes out in the same upload as the new record.
    PayloadBuilder pending = store.loadPending();
    if ((NetUtil.isNetworkAvailable(this.context)) && ((CommonUtil.isWifi()) || (!AgentState.config.isReportOnlyWifi())))
    {
      switch (record.getType())
      {
      // Only types 10 and 11 give the payload a type and content. Records from ReportThread are
      // created with type 10.
      case 10:
        builder.setType("submit");
        builder.setContent(ReportUtil.buildSubmitContent(record));
        break;
      case 11:
        builder.setType("exception");
        builder.setContent(ReportUtil.buildExceptionContent(record));
        break;
      default:
        break;
      }
      JSONArray jdata = new JSONArray();
      jdata.put(builder.toJson());
      if (pending != null)
        jdata.put(pending.toJson());
      try
      {
        CommonUtil.updateTime(null);
        int timeout = DeviceInfo.getTimeout(this.context);
        String res = HttpSender.post(NetUtil.buildUrl("/cpi/crash"), jdata.toString(), "submore", timeout);
        // An empty response counts as a failed upload, so the record is saved for a later try.
        if (TextUtils.isEmpty(res))
        {
          ReportUtil.saveRecord(this.context, record);
          return;
        }
        // "en" is 0 when the server accepted the upload
        switch (new JSONObject(res).getInt("en"))
        {
        case 0:
          if (pending != null)
            store.markSent(-1);
          break;
        default:
          ReportUtil.saveRecord(this.context, record);
          if (pending != null)
            store.markFailed(-1);
          break;
        }
      }
      catch (Exception e)
      {
        ReportUtil.saveRecord(this.context, record);
        reportException(e);
      }
      finally
      {
        // Set in finally so the waiting submitSync is released on success, server rejection,
        // exception or the early return on an empty response.
        this.finished = true;
      }
    }
    else
    {
      ReportUtil.saveRecord(this.context, record);
      this.finished = true;
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // A true flag left from an earlier report kills the process at once. Otherwise the crash is
    // reported synchronously, with error type 0 and the stack trace as title.
    if (this.finished)
      Process.killProcess(Process.myPid());
    else
      submitSync(0, CommonUtil.getStackTrace(throwable), "");
    if (appHandler != null)
    {
      try
      {
        // Waits two seconds before handing off to the app handler.
        Thread.sleep(2000L);
      }
      catch (Exception e)
      {
        reportException(e);
      }
      appHandler.testinUncaughtException();
    }
    else if (this.defaultHandler != null)
    {
      this.defaultHandler.uncaughtException(thread, throwable);
    }
  }
}
