/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace.data;

import com.alrebex.trace.ReportField;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReportData {
    private final Map<String, Object> content = new LinkedHashMap<>();

    public void put(ReportField field, Object value) {
        content.put(field.toString(), value);
    }

    public Object get(String key) {
        return content.get(key);
    }

    public String getString(ReportField field) {
        Object value = content.get(field.toString());
        return value == null ? "" : value.toString();
    }

    public String toJSON() {
        return new JSONObject(content).toString();
    }
}
