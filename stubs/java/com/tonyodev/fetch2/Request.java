// Replacement for Fetch2's Request (Fetch2 is not served): a url to download into a file, with extras.
package com.tonyodev.fetch2;

import java.util.HashMap;

/**
 * Holds only url, file and extras, with no getters; Fetch2's Request also has an id, headers,
 * priority and network type.
 */
public class Request {
    final String url;
    final String file;
    Extras extras = new Extras(new HashMap<>());

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
