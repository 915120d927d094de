/*
 * Keeps a foreground flag for the process by combining a one-time check of process importance with
 * activity start and stop callbacks. register adds the tracker as lifecycle callbacks, and
 * updateForegroundState then turns tracking on and reads the current importance. After that,
 * onActivityStarted sets the flag to true on the first start while in background.
 * onActivityStopped re-reads importance, so stopping one activity while another is visible leaves
 * the flag true. Changes go first to the overridable onForegroundChanged hook and then to the
 * listener, and only once tracking is on.
 */
package app.vast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Tracks the application visibility.
 *
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The process's tracker, registered once the SDK's measurement is activated.
     */
    public static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    /**
     * Set by updateForegroundState; until then the lifecycle callbacks update foreground without
     * notifying the hook or the listener.
     */
    public boolean tracking;

    public boolean foreground;
    /**
     * Notified after the hook on each change seen by the start and stop callbacks, but never by
     * updateForegroundState.
     */
    public ForegroundListener listener;

    /**
     * Only an Application registers the callbacks; any other context, such as an Activity, is
     * ignored without error.
     */
    public final void register(@NonNull Context context) {
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(this);
        }

    }

    /**
     * Subclass hook, called on each reported change and also on every updateForegroundState call,
     * even when the value did not change.
     */
    public void onForegroundChanged(boolean foreground) {
    }

    /**
     * When true, a process below foreground importance still counts as foreground, both here in
     * updateForegroundState and in onActivityStopped.
     */
    public boolean isForegroundOverride() {
        return false;
    }

    /**
     * Call register before this, because this call enables notifications and sets the starting
     * value the callbacks compare against.
     */
    public final void updateForegroundState() {
        tracking = true;

        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills appProcessInfo with the calling process's current state, including its importance.
        ActivityManager.getMyMemoryState(appProcessInfo);

        boolean inForeground = true;
        if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !isForegroundOverride()) {
            inForeground = false;
        }

        foreground = inForeground;
        onForegroundChanged(foreground);
    }

    @Override
    public final void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(@NonNull Activity activity) {
        // Only the background-to-foreground transition matters here; a second activity starting
        // while already in foreground changes nothing.
        if (!foreground) {
            foreground = true;
            if (tracking) {
                onForegroundChanged(foreground);
                ForegroundListener listener = this.listener;
                if (listener != null) {
                    listener.onForegroundChanged(foreground);
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {

        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        // Importance is re-read instead of counting activities: if A stops after B has started,
        // importance is still foreground, newFocus equals foreground and nothing is reported.
        boolean newFocus = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || isForegroundOverride();

        if (foreground != newFocus) {
            foreground = newFocus;
            if (tracking) {
                onForegroundChanged(newFocus);
                ForegroundListener listener = this.listener;
                if (listener != null) {
                    listener.onForegroundChanged(newFocus);
                }
            }
        }
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }
}
