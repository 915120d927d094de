/*
 * Process-wide controller that starts or stops the viewability tick loop on the main thread when
 * the app's foreground state changes. getInstance lazily builds a single instance with a new
 * scheduler and config store. onForegroundChanged records the flag in AppForeground. On foreground
 * it creates the static tickHandler, runs one tick at once and schedules the repeating 200 ms
 * reschedule task. On background it removes the pending reschedule and drops the handler, which
 * stops the loop.
 */
package app.vast;

import android.os.Handler;
import android.os.Looper;

/**
 * Viewability service controller.
 *
 */
public final class ViewabilityController implements ActivityLifecycleTracker.ForegroundListener, ControllerCallback {
    public static ViewabilityController instance = null;
    public final TaskScheduler scheduler;
    public final ConfigStore configStore;
    public SessionRegistry sessionRegistry = null;
    public AdConfig settings = null;
    public float scale = 0.0f;
    public final ActivityLifecycleTracker stateTracker = ActivityLifecycleTracker.instance;
    public boolean started;

    public ViewabilityController(TaskScheduler scheduler, ConfigStore configStore) {
        this.scheduler = scheduler;
        this.configStore = configStore;
    }

    public static ViewabilityController getInstance() {
        if (instance == null) {
            ConfigStore configStore = new ConfigStore();
            TaskScheduler scheduler = new TaskScheduler();
            instance = new ViewabilityController(scheduler, configStore);
        }
        return instance;
    }

    @Override
    public final void onForegroundChanged(boolean foreground) {
        AppForeground.flag.foreground = foreground;
        if (foreground) {
            // The null check keeps repeated foreground reports from starting a second loop.
            if (ViewabilityTracker.tickHandler == null) {
                ViewabilityTracker.tickHandler = new Handler(Looper.getMainLooper());
                ViewabilityTracker.tickHandler.post(ViewabilityTracker.tickTask);
                ViewabilityTracker.tickHandler.postDelayed(ViewabilityTracker.scheduledTick, 200L);
            }
        } else {
            if (ViewabilityTracker.tickHandler != null) {
                ViewabilityTracker.tickHandler.removeCallbacks(ViewabilityTracker.scheduledTick);
                ViewabilityTracker.tickHandler = null;
            }
        }
    }
}
