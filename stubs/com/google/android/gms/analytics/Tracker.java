// Stand-in for Google Analytics' Tracker (stubs/): it sends nothing and logs each hit under the
// tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Analytics", hit.toString());
    }
}
