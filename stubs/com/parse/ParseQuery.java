// Stand-in for the Parse SDK's query (stubs/): find() reads the rows of one class from the store
// file named by the system property "parse.store" and keeps those whose fields equal every
// condition.
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {

    private final String className;
    private final Map<String, Object> conditions = new LinkedHashMap<String, Object>();

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws IOException, JSONException {
        List<T> result = new ArrayList<T>();
        // Rows come from a local JSON file named by "parse.store", or none when it is unset. The
        // Parse SDK's find() instead queries its server.
        String path = System.getProperty("parse.store");
        if (path == null)
            return result;

        File store = new File(path);
        JSONObject classes = new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
        JSONArray rows = classes.optJSONArray(className);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet())
                matches &= condition.getValue().equals(row.opt(condition.getKey()));
            if (matches)
                result.add((T) new ParseObject(row, store.getParentFile()));
        }
        return result;
    }
}
