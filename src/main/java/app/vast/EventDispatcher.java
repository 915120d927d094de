/*
 * Owns the ResultHandler that queues background tasks; dispatchPending posts a new FlushTask for
 * this dispatcher to that handler.
 */
package app.vast;

import org.json.JSONObject;

public final class EventDispatcher implements BackgroundTask.DispatchOwner {
    public final ResultHandler taskRunner;
    public JSONObject rootJson;

    public EventDispatcher(ResultHandler handler) {
        taskRunner = handler;
    }

    public final void dispatchPending() {
        taskRunner.post(new FlushTask(this));
    }
}
