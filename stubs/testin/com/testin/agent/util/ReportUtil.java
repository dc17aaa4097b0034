// Stand-in for the Testin crash SDK's ReportUtil: builds crash records, their JSON, and keeps unsent ones.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.record.CrashRecord;
import com.testin.agent.record.ReportStore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportUtil {
    public static CrashRecord createRecord(Context context, int errorType, int type, String key, String title, String message) {
        return new CrashRecord(context.getPackageName(), errorType, type, key, title, message, CommonUtil.getTime());
    }

    public static JSONObject buildSubmitContent(CrashRecord r) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("pkg", r.getPackageName());
        map.put("errorType", r.getErrorType());
        map.put("key", r.getKey());
        map.put("title", r.getTitle());
        map.put("message", r.getMessage());
        map.put("time", r.getTime());
        return new JSONObject(map);
    }

    public static JSONObject buildExceptionContent(CrashRecord r) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("pkg", r.getPackageName());
        map.put("et", r.getTitle());
        map.put("message", r.getMessage());
        map.put("time", r.getTime());
        return new JSONObject(map);
    }

    // Kept as pending, so the next report carries it along.
    public static void saveRecord(Context context, CrashRecord r) {
        new ReportStore(context).add(r.getType() == 11 ? buildExceptionContent(r) : buildSubmitContent(r));
    }
}
