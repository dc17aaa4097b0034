// Stand-in for the Testin crash SDK's ReportStore: reports not yet sent, kept in the app's preferences.
package com.testin.agent.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.payload.PayloadBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStore {
    private final SharedPreferences prefs;
    private int loaded;

    public ReportStore(Context context) {
        prefs = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
    }

    public PayloadBuilder loadPending() {
        JSONArray pending = pending();
        loaded = pending.length();
        if (loaded == 0) return null;
        PayloadBuilder builder = new PayloadBuilder();
        builder.setType("pending");
        builder.setContent(pending);
        return builder;
    }

    public void add(JSONObject content) {
        save(pending().put(content));
    }

    // Drops the oldest count pending reports; -1 drops those loadPending returned.
    public void markSent(int count) {
        JSONArray pending = pending(), rest = new JSONArray();
        for (int i = count < 0 ? loaded : count; i < pending.length(); i++) rest.put(pending.opt(i));
        save(rest);
    }

    // A failed upload leaves the reports pending for the next one.
    public void markFailed(int count) {
    }

    private JSONArray pending() {
        try {
            return new JSONArray(prefs.getString("pending", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // commit, not apply: after a crash the process ends right away.
    private void save(JSONArray pending) {
        prefs.edit().putString("pending", pending.toString()).commit();
    }
}
