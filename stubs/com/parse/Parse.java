// Stand-in for the Parse SDK (stubs/): a small working replacement of the backend that the ad
// platform reads. Its store is a JSON file, {"ClassName": [{field: value, ...}, ...]}, named by the
// system property "parse.store" and read at each query; with no setting the store is empty.
package com.parse;

import android.content.Context;

public class Parse {

    /**
     * The store needs no keys or connection; ParseQuery reads it when it runs.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
