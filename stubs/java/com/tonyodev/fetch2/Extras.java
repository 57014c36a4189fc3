// Replacement for Fetch2's Extras (Fetch2 is not served): string key/values carried by a download.
package com.tonyodev.fetch2;

import java.util.HashMap;
import java.util.Map;

public class Extras {
    final Map<String, String> map;

    public Extras(Map<String, String> map) {
        this.map = new HashMap<>(map);
    }

    public String getString(String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }
}
