/*
 * Holds the session ids, tree JSON and timestamp for a tree task; copying the id set means
 * clearing the caller's set afterwards leaves the task unchanged.
 */
package app.vast;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class TreeTask extends BackgroundTask {
    public final HashSet<String> viewIds;
    public final JSONObject rootJson;
    public final long timestamp;

    public TreeTask(EventDispatcher dispatcher, HashSet viewIds, JSONObject rootJson, long timestamp) {
        super(dispatcher);
        this.viewIds = new HashSet(viewIds);
        this.rootJson = rootJson;
        this.timestamp = timestamp;
    }
}
