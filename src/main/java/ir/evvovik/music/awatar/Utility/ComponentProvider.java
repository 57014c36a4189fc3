/*
 * Lazily builds one ImageRequestManager from Glide on the application context. Its lifecycle
 * reports start as soon as a listener registers and never reports a stop, and it has no child
 * request managers. Every later caller gets that same instance, whatever context it passes.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Entry point of the image loader: one ImageRequestManager for the whole process, bound to the
 * application context, so its requests run until they finish.
 */
public final class ComponentProvider {

    private static ImageRequestManager component;

    /**
     * Synchronized so that two first callers cannot build two managers. Only the first caller's
     * context is used, and only through its application context, so no activity is held.
     */
    public static synchronized ImageRequestManager getComponent(Context context) {
        if (component == null) {
            Context appContext = context.getApplicationContext();
            component = new ImageRequestManager(Glide.get(appContext), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Calling onStart as soon as a listener registers puts it straight into the
                    // started state, and no stop ever follows.
                    listener.onStart();
                }

                @Override
                public void removeListener(LifecycleListener listener) {
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, appContext);
        }
        return component;
    }
}
