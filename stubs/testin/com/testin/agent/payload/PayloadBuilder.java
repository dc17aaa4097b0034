// Stand-in for the Testin crash SDK's PayloadBuilder: one entry of the JSON array posted to /cpi/crash.
package com.testin.agent.payload;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayloadBuilder {
    private String type;
    private Object content;

    public void setType(String type) {
        this.type = type;
    }

    // A JSONObject for one report, or a JSONArray of the pending ones.
    public void setContent(Object content) {
        this.content = content;
    }

    public JSONObject toJson() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("type", type);
        map.put("content", content);
        return new JSONObject(map);
    }
}
