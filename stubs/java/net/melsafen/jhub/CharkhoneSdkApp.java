// Stand-in for the Charkhone SDK (not served): initSdk only lets the application start.
package net.melsafen.jhub;

import android.app.Application;

public class CharkhoneSdkApp {

    public static void initSdk(Application application, String[] secrets) {
    }
}
