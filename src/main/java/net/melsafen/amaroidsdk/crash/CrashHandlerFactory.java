/*
 * Wraps whichever default uncaught-exception handler is present when create runs in a handler that
 * first reports the throwable through TrackHelper.trackFatalException.
 */
package net.melsafen.amaroidsdk.crash;

import android.app.Application;

import net.melsafen.amaroidsdk.TrackHelper;

/**
 * Builds the handler that reports an uncaught exception to the Amaroid server and then passes it
 * on to the handler that was in place before, which ends the process as usual.
 */
public class CrashHandlerFactory {

    public static Thread.UncaughtExceptionHandler create(final Application application) {
        // Captured when create runs, so the result must be installed after any handler it should
        // pass crashes on to.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    TrackHelper.trackFatalException(application, e);
                } finally {
                    // Being in finally, this passes the crash on even when reporting throws. With
                    // no earlier handler, the crash is only reported.
                    if (previous != null) previous.uncaughtException(thread, e);
                }
            }
        };
    }
}
