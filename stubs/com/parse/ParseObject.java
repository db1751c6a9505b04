// Stand-in for the Parse SDK's object (stubs/): one row of the store file.
package com.parse;

import org.json.JSONObject;

import java.io.File;

public class ParseObject {

    private final JSONObject row;
    private final File folder;

    ParseObject(JSONObject row, File folder) {
        this.row = row;
        this.folder = folder;
    }

    public String getString(String key) {
        return row.has(key) ? row.optString(key) : null;
    }

    public int getInt(String key) {
        return row.optInt(key);
    }

    /**
     * The field holds the file's name, relative to the store file's folder.
     */
    public ParseFile getParseFile(String key) {
        return row.has(key) ? new ParseFile(new File(folder, row.optString(key))) : null;
    }
}
