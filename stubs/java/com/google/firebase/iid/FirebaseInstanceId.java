// Stand-in for Firebase Instance ID (com.google.firebase.iid, not served): no Firebase service is
// reached; the token is a random id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * Never null here; Firebase returns null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
