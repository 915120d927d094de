/*
 * Serializes the tree JSON off the main thread, then pushes the resulting string to every
 * registered session whose id is in this task's id set. A session receives it only when the task's
 * timestamp is not older than the session's lastTimestamp and its hierarchyState is not already 3.
 * Delivery sets that state to 3, so a later task skips the session until the state changes. The
 * base onPostExecute then notifies the result handler.
 */
package app.vast;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class TreeCompletionTask extends TreeTask {
    @Override
    public final String doInBackground(Object[] params) {
        return this.rootJson.toString();
    }

    @Override
    public final void onPostExecute(String result) {
        SessionRegistry registry = SessionRegistry.current;

        if (registry != null) {
            for (AdSession session : Collections.unmodifiableCollection(registry.sessions)) {
                if (this.viewIds.contains(session.id)) {
                    SessionStatePublisher events = session.statePublisher;
                    if (timestamp >= events.lastTimestamp && events.hierarchyState != 3) {
                        events.hierarchyState = 3;
                        WebBridge.call(events.getWebView(), "setNativeViewHierarchy", result);
                    }
                }
            }
        }
        super.onPostExecute(result);
    }

    public TreeCompletionTask(EventDispatcher dispatcher, HashSet viewIds, JSONObject rootJson, long timestamp) {
        super(dispatcher, viewIds, rootJson, timestamp);
    }
}
