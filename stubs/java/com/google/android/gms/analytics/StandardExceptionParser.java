// Stand-in for Google Analytics' StandardExceptionParser: the description is empty, since
// Tracker.send drops every hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return "";
    }
}
