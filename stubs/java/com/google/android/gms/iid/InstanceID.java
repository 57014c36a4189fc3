// Stand-in for GCM's InstanceID (com.google.android.gms.iid, not served): no Google service is
// reached; the token is a random id made once per process.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null)
            instance = new InstanceID();
        return instance;
    }

    /**
     * One token for every entity and scope; InstanceID issues one per pair.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        return token;
    }
}
