// Stand-in for Google Analytics' Tracker: takes the screen name and drops the hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
