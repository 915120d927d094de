/*
 * Builds a JSON snapshot of the view hierarchy for ad sessions every 200 ms while the app is in
 * foreground, and queues it for delivery. Each TrackerTickTask run works on INSTANCE: it refreshes
 * the ViewStateTracker, posts one TreeCompletionTask per pending session id, and then either walks
 * the whole hierarchy for the pending tree ids and posts a TreeUpdateTask, or asks the dispatcher
 * to flush. The tree walk runs through visitView and DefaultViewNodeBuilder.traverseChildren,
 * which call each other. Every tick ends by clearing the per-tick maps and sets and notifying tick
 * listeners, so state filled by refresh lasts for exactly one tick.
 */
package app.vast;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Viewability tracker.
 *
 */
public final class ViewabilityTracker implements ViewNodeBuilder.ChildVisitor {
    /**
     * Tick listeners, notified in list order at the end of every tick.
     */
    public final ArrayList tickListeners = new ArrayList();
    /**
     * Emptied at the start of every tick.
     */
    public final ArrayList pendingViews = new ArrayList();
    public final ViewStateTracker stateTracker = new ViewStateTracker();
    public final ViewTreeScanner treeScanner;
    public final EventDispatcher eventDispatcher;
    /**
     * System.nanoTime taken at the start of the tick, before refresh; the end-of-tick elapsed time
     * is measured from it.
     */
    public long lastTickTime;
    /**
     * Reset to 0 at the start of each tick and incremented once for each node added to the tree.
     */
    public int visitedCount;
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final ViewabilityTracker.TrackerTickTask tickTask = new ViewabilityTracker.TrackerTickTask();
    /**
     * Created by ViewabilityController on foreground and set to null on background;
     * TrackerScheduleTask stops rescheduling once it is null.
     */
    public static Handler tickHandler;
    public static final ViewabilityTracker.TrackerScheduleTask scheduledTick = new ViewabilityTracker.TrackerScheduleTask();

    public ViewabilityTracker() {
        this.treeScanner = new ViewTreeScanner();
        this.eventDispatcher = new EventDispatcher(new ResultHandler());
    }

    /**
     * Views that ViewSessionLookup.findSession maps to a session are skipped along with their
     * subtree. Other views are recorded when they are ad views, or when the tree is dirty; any
     * other view is skipped with its subtree and not counted.
     */
    public final void visitView(View view, ViewNodeBuilder builder, JSONObject parent, boolean underAdView) {
        if (null == ViewSessionLookup.findSession(view)) {
            // 1: ad view, 2: other view while the tree is dirty, 3: skip
            int type;
            if (stateTracker.adViews.contains(view)) {
                type = 1;
            } else if (stateTracker.dirty) {
                type = 2;
            } else {
                type = 3;
            }
            if (type != 3) {
                JSONObject node = builder.buildNode(view);

                try {
                    // The childViews array is created on the first child, so leaf nodes carry no
                    // array.
                    JSONArray arr = parent.optJSONArray("childViews");
                    if (arr == null) {
                        arr = new JSONArray();
                        parent.put("childViews", arr);
                    }

                    arr.put(node);
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }

                String sessionId;
                // Each session id is removed after use, so a view is tagged at most once per tick.
                if (stateTracker.sessionIdByView.size() == 0) {
                    sessionId = null;
                } else {
                    sessionId = stateTracker.sessionIdByView.get(view);
                    if (sessionId != null) {
                        stateTracker.sessionIdByView.remove(view);
                    }
                }

                // A view with a session id ends the descent, since its children are not traversed,
                // and it marks the tree dirty so that views visited after it are recorded as type
                // 2.
                if (sessionId != null) {
                    try {
                        node.put("adSessionId", sessionId);
                    } catch (JSONException exc) {
                        AdLog.error("Error with setting ad session id", exc);
                    }

                    Boolean isInFocus;
                    // A view listed in windowFocusByView is reported without focus and its entry
                    // is set to TRUE; any other tagged view reports true.
                    if (stateTracker.windowFocusByView.containsKey(view)) {
                        stateTracker.windowFocusByView.put(view, Boolean.TRUE);
                        isInFocus = false;
                    } else {
                        isInFocus = true;
                    }

                    try {
                        node.put("hasWindowFocus", isInFocus);
                    } catch (JSONException exc) {
                        AdLog.error("Error with setting has window focus", exc);
                    }

                    stateTracker.dirty = true;
                } else {
                    // Obstruction info is removed when read, so it is written into at most one
                    // node per tick.
                    ViewStateTracker.FriendlyObstructionInfo info = stateTracker.obstructionByView.get(view);
                    boolean underObstruction;
                    if (info != null) {
                        stateTracker.obstructionByView.remove(view);
                        underObstruction = true;
                    } else {
                        underObstruction = false;
                    }

                    if (underObstruction) {
                        JSONArray arr = new JSONArray();

                        for (String sessionId2 : info.sessionIds) {
                            arr.put(sessionId2);
                        }

                        try {
                            node.put("isFriendlyObstructionFor", arr);
                            node.put("friendlyObstructionClass", info.obstruction.className);
                            node.put("friendlyObstructionPurpose", info.obstruction.purpose);
                            node.put("friendlyObstructionReason", info.obstruction.reason);
                        } catch (JSONException exc) {
                            AdLog.error("Error with setting friendly obstruction", exc);
                        }
                    }

                    // Children are ordered by z only below ad views (type 1); the in-ad flag
                    // passes down once any ancestor was under an ad or this view is an
                    // obstruction.
                    builder.traverseChildren(view, node, this, type == 1, underAdView || underObstruction);
                }

                // Counts every recorded node, including session-tagged nodes whose children are
                // not walked.
                ++visitedCount;
            }
        }
    }

    /**
     * While tickHandler is set, each run posts one tick and schedules itself again after 200 ms,
     * so a tick runs about every 200 ms.
     */
    static class TrackerScheduleTask implements Runnable {
        @Override
        public final void run() {
            if (ViewabilityTracker.tickHandler != null) {
                ViewabilityTracker.tickHandler.post(tickTask);
                ViewabilityTracker.tickHandler.postDelayed(scheduledTick, 200L);
            }
        }
    }

    public interface TickListener {
        void onTick();
    }

    /**
     * Listeners of this type get onTickEnd right after their onTick.
     */
    public interface TickEndListener extends TickListener {
        void onTickEnd();
    }

    static class TrackerTickTask implements Runnable {
        public final void run() {
            // Every tick works on INSTANCE, whatever tracker object created the task.
            ViewabilityTracker tracker = ViewabilityTracker.INSTANCE;
            ViewabilityTracker.INSTANCE.visitedCount = 0;

            tracker.pendingViews.clear();

            // Walks the active sessions without per-session work
            for (AdSession session : Collections.unmodifiableCollection(SessionRegistry.current.activeSessions)) {
            }

            tracker.lastTickTime = System.nanoTime();

            // Fills the per-tick maps and sets read below, so it must run before them.
            tracker.stateTracker.refresh();

            // One timestamp for all tasks of this tick; TreeCompletionTask compares it with each
            // session's lastTimestamp.
            long currentTime = System.nanoTime();

            ViewJsonBuilder jsonBuilder = ViewabilityTracker.INSTANCE.treeScanner.jsonBuilder;

            String sessionId;
            if (ViewabilityTracker.INSTANCE.stateTracker.pendingSessionIds.size() > 0) {
                for (Iterator iterator = ViewabilityTracker.INSTANCE.stateTracker.pendingSessionIds.iterator(); iterator.hasNext(); ) {
                    sessionId = (String) iterator.next();
                    // A session with no not-visible reason is still posted, as a root with no
                    // child node.
                    JSONObject json = jsonBuilder.build(null);
                    // If viewBySession has no view for the session, buildNode receives null and
                    // gives an all-zero rectangle.
                    View adView = (View) ViewabilityTracker.INSTANCE.stateTracker.viewBySession.get(sessionId);
                    DefaultViewNodeBuilder nodeBuilder = ViewabilityTracker.INSTANCE.treeScanner.nodeBuilder;
                    String reason = (String) ViewabilityTracker.INSTANCE.stateTracker.notVisibleReasons.get(sessionId);
                    if (reason != null) {
                        JSONObject node = nodeBuilder.buildNode(adView);

                        try {
                            node.put("adSessionId", sessionId);
                        } catch (JSONException exc) {
                            AdLog.error("Error with setting ad session id", exc);
                        }

                        try {
                            node.put("notVisibleReason", reason);
                        } catch (JSONException exc) {
                            AdLog.error("Error with setting not visible reason", exc);
                        }

                        try {
                            JSONArray arr = json.optJSONArray("childViews");
                            if (arr == null) {
                                arr = new JSONArray();
                                json.put("childViews", arr);
                            }

                            arr.put(node);
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                        }
                    }

                    JsonUtils.sanitize(json);

                    // Each pending session gets its own task with one id; pending ids a and b post
                    // two tasks, one for a and one for b.
                    HashSet ids = new HashSet();
                    ids.add(sessionId);
                    EventDispatcher dispatcher = ViewabilityTracker.INSTANCE.eventDispatcher;
                    dispatcher.taskRunner.post(new TreeCompletionTask(dispatcher, ids, json, currentTime));
                }
            }

            if (ViewabilityTracker.INSTANCE.stateTracker.pendingTreeIds.size() > 0) {
                JSONObject json = jsonBuilder.build(null);
                // A single walk of the whole hierarchy serves all pending tree ids, with children
                // ordered by z and starting outside any ad.
                jsonBuilder.traverseChildren(null, json, ViewabilityTracker.INSTANCE, true, false);
                JsonUtils.sanitize(json);
                EventDispatcher dispatcher = ViewabilityTracker.INSTANCE.eventDispatcher;
                // The set is passed directly, but TreeTask copies it, so the clear below does not
                // empty the task's ids.
                HashSet<String> treeIds = ViewabilityTracker.INSTANCE.stateTracker.pendingTreeIds;
                dispatcher.taskRunner.post(new TreeUpdateTask(dispatcher, treeIds, json, currentTime));
            } else {
                // With no tree to send, a flush is still posted so queued work moves on.
                ViewabilityTracker.INSTANCE.eventDispatcher.dispatchPending();
            }

            // Clearing every per-tick collection keeps this tick's data out of the next; the next
            // refresh fills them again.
            ViewabilityTracker.INSTANCE.stateTracker.sessionIdByView.clear();
            ViewabilityTracker.INSTANCE.stateTracker.obstructionByView.clear();
            ViewabilityTracker.INSTANCE.stateTracker.viewBySession.clear();
            ViewabilityTracker.INSTANCE.stateTracker.adViews.clear();
            ViewabilityTracker.INSTANCE.stateTracker.pendingTreeIds.clear();
            ViewabilityTracker.INSTANCE.stateTracker.pendingSessionIds.clear();
            ViewabilityTracker.INSTANCE.stateTracker.notVisibleReasons.clear();
            // Resets dirty, so only ad views are recorded at the start of the next walk.
            ViewabilityTracker.INSTANCE.stateTracker.dirty = false;

            long elapsed = System.nanoTime() - ViewabilityTracker.INSTANCE.lastTickTime;
            // Listeners run on the main thread after all tasks for this tick are posted.
            if (ViewabilityTracker.INSTANCE.tickListeners.size() > 0) {
                Iterator listenerIterator = ViewabilityTracker.INSTANCE.tickListeners.iterator();

                while (listenerIterator.hasNext()) {
                    TickListener listener = (TickListener) listenerIterator.next();
                    TimeUnit.NANOSECONDS.toMillis(elapsed);
                    listener.onTick();
                    if (listener instanceof TickEndListener) {
                        ((TickEndListener) listener).onTickEnd();
                    }
                }
            }
        }

        TrackerTickTask() {
        }
    }

    /**
     * The single shared tracker that every tick works on.
     */
    public static final ViewabilityTracker INSTANCE = new ViewabilityTracker();

    static {
        // The loop starts stopped; ViewabilityController creates the handler on the first
        // foreground report.
        tickHandler = null;
    }
}
