// Stand-in for the Parse SDK (stubs/): a small working replacement of the backend that the ad
// platform reads. Its store is a JSON file, {"ClassName": [{field: value, ...}, ...]}, named by the
// system property "parse.store"; with no setting the store is empty.
package com.parse;

import android.content.Context;

import java.io.File;

public class Parse {

    static File store;

    public static void initialize(Context context, String applicationId, String clientKey) {
        String path = System.getProperty("parse.store");
        store = path == null ? null : new File(path);
    }
}
