/*
 * getId checks that Play services is installed and binds to its advertising-id service. It waits
 * on a one-slot queue for the binder that the connection callback delivers, then reads the id with
 * a single raw binder call. The binding is released on every path, and a failed bind or a service
 * that does not connect within ten seconds ends in IOException.
 */
package net.melsafen.amaroidsdk.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from the Google Play services advertising-id service. It
 * blocks, so it runs on the SDK's worker thread; without Play services getId throws.
 */
public class AdvertisingIdProvider {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private final Context context;

    private AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    public static AdvertisingIdProvider from(Context context) {
        // Only the application context is kept, so the provider never holds an activity.
        return new AdvertisingIdProvider(context.getApplicationContext());
    }

    public String getId() throws Exception {
        // Throws PackageManager.NameNotFoundException when Play services is missing, before any
        // binding is tried.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // offer never blocks, so the connection callback cannot stall; a binder beyond the first
        // is simply dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            throw new IOException("advertising id service not available");
        try {
            // This must not run on the main thread: the connection callback is delivered there, so
            // it could not arrive while the main thread is waiting here.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null)
                throw new IOException("advertising id service did not connect");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows any error the service wrote into the reply, before the id
                // string is read.
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
