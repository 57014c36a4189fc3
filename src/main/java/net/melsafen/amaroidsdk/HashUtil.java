/*
 * Folds each list into one long using FNV-1a over the chars of its strings, with a newline after
 * each entry. hashFeatureList hashes a sorted copy, so the same features in any order give the
 * same value.
 */
package net.melsafen.amaroidsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 64-bit FNV-1a hashes of the device's lists, so that the server can group devices without
 * receiving the lists themselves.
 */
public class HashUtil {

    /**
     * The ABI list is ordered by preference, so the order counts.
     */
    public static long hashAbiList(List<String> abiList) {
        return hash(abiList);
    }

    /**
     * The system reports its features in no fixed order, so they are sorted first.
     */
    public static Long hashFeatureList(List<String> featureList) {
        List<String> sorted = new ArrayList<>();
        for (String feature : featureList) {
            // Entries for the OpenGL ES version have no name.
            sorted.add(feature == null ? "" : feature);
        }
        Collections.sort(sorted);
        return hash(sorted);
    }

    private static long hash(List<String> values) {
        long hash = 0xcbf29ce484222325L;
        for (String value : values) {
            // The newline separates entries, so ["ab","c"] and ["a","bc"] hash differently. A null
            // entry hashes like "".
            String text = (value == null ? "" : value) + "\n";
            for (int i = 0; i < text.length(); i++) {
                // Works on 16-bit chars, not on encoded bytes. The multiplication wraps around on
                // overflow, which the hash allows for.
                hash ^= text.charAt(i);
                hash *= 0x100000001b3L;
            }
        }
        return hash;
    }
}
