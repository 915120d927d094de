/*
 * Runnable that makes the tracker's event dispatcher post a flush task when it runs.
 */
package app.vast;

public final class DispatchRunnable implements Runnable {
    public final ViewabilityTracker controller;

    public DispatchRunnable(ViewabilityTracker tracker) {
        this.controller = tracker;
    }

    @Override
    public final void run() {
        controller.eventDispatcher.dispatchPending();
    }
}
