/*
 * Builds and sends the view hierarchy for measurement sessions. ViewJsonBuilder makes a
 * screen-sized root and visits each distinct root view of the started sessions' ad views.
 * ViewStateTracker.refresh gathers the views to scan, the sessions to send trees to and why other
 * sessions cannot be seen. ResultHandler runs BackgroundTasks one at a time and starts the next
 * only on onResultReady. TreeUpdateTask serializes a tree in the background and delivers it to
 * listed sessions it does not predate.
 */
package app.vast

import android.os.AsyncTask
import android.view.View
import org.json.JSONObject
import java.util.ArrayDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Builds the JSON node of a view and visits its children.
 */
interface ViewNodeBuilder {
    fun buildNode(view: View?): JSONObject

    fun traverseChildren(root: View?, parentNode: JSONObject, visitor: ChildVisitor, prioritizeOnTop: Boolean, inAd: Boolean)

    interface ChildVisitor
}

/**
 * The root of the hierarchy: the screen, whose children are the root views of the started
 * sessions' ad views.
 */
class ViewJsonBuilder(private val nodeBuilder: DefaultViewNodeBuilder) : ViewNodeBuilder {
    override fun buildNode(view: View?): JSONObject = build(view)

    fun build(view: View?): JSONObject {
        val wm = JsonUtils.windowManager
        // Without a window manager the root is 0 by 0; rect divides by density, so 1080 by 2400 px
        // at density 2.75 gives about 392.7 by 872.7.
        val bounds = wm?.currentWindowMetrics?.bounds
        return JsonUtils.rect(0, 0, bounds?.width() ?: 0, bounds?.height() ?: 0)
    }

    override fun traverseChildren(root: View?, parentNode: JSONObject, visitor: ViewNodeBuilder.ChildVisitor, prioritizeOnTop: Boolean, inAd: Boolean) {
        // A linked set visits a root shared by several sessions once, in the order the sessions
        // are listed.
        val roots = LinkedHashSet<View>()
        SessionRegistry.current.activeSessions.forEach { session -> session.adView?.get()?.rootView?.let(roots::add) }
        // The visitor must be a ViewabilityTracker; any other ChildVisitor fails this cast.
        roots.forEach { (visitor as ViewabilityTracker).visitView(it, nodeBuilder, parentNode, inAd) }
    }
}

/**
 * Both builders share one DefaultViewNodeBuilder, which the root builder passes to every visit.
 */
class ViewTreeScanner {
    @JvmField val nodeBuilder = DefaultViewNodeBuilder()
    @JvmField val jsonBuilder = ViewJsonBuilder(nodeBuilder)
}

/**
 * Per tick: the ad views of the started sessions with their parents, the ids to send trees to,
 * and the reasons an ad view cannot be seen.
 */
class ViewStateTracker {
    /**
     * One obstruction view can be registered by several sessions; sessionIds gathers all their ids
     * under one entry.
     */
    class FriendlyObstructionInfo(@JvmField val obstruction: FriendlyObstruction, @JvmField val sessionIds: ArrayList<String>)

    @JvmField val adViews = HashSet<View>()
    @JvmField var dirty = false
    @JvmField val sessionIdByView = HashMap<View, String>()
    @JvmField val windowFocusByView = HashMap<View, Boolean>()
    @JvmField val obstructionByView = HashMap<View, FriendlyObstructionInfo>()
    @JvmField val viewBySession = HashMap<String, View>()
    @JvmField val pendingSessionIds = HashSet<String>()
    @JvmField val notVisibleReasons = HashMap<String, String>()
    @JvmField val pendingTreeIds = HashSet<String>()

    fun refresh() {
        for (session in SessionRegistry.current.activeSessions) {
            val view = session.adView?.get()
            // The first matching case wins, so a detached view that is also invisible reports
            // "notAttached".
            val reason = when {
                view == null -> "noAdView"
                !view.isAttachedToWindow -> "notAttached"
                view.visibility != View.VISIBLE -> "viewInvisible"
                else -> null
            }
            if (view != null) viewBySession[session.id] = view
            // Such a session is only queued with its reason: none of its views are added for
            // scanning and its obstructions are not recorded.
            if (reason != null || view == null) {
                pendingSessionIds += session.id
                reason?.let { notVisibleReasons[session.id] = it }
                continue
            }
            // The ad view and its parents up to the root: the scan descends through them to it.
            generateSequence(view) { it.parent as? View }.forEach { adViews += it }
            sessionIdByView[view] = session.id
            pendingTreeIds += session.id
            for ((ref, obstruction) in session.obstructions) {
                val obstructionView = ref.get() ?: continue
                // getOrPut keeps the obstruction of the first session that registered this view;
                // two sessions registering the same close button give one entry whose sessionIds
                // holds both ids.
                obstructionByView.getOrPut(obstructionView) { FriendlyObstructionInfo(obstruction, ArrayList()) }.sessionIds += session.id
            }
        }
    }
}

/**
 * Runs the posted tasks one after another on a background thread.
 */
class ResultHandler : BackgroundTask.ResultListener {
    @JvmField var pendingTask: BackgroundTask? = null
    private val queue = ArrayDeque<BackgroundTask>()
    /**
     * One core thread, at most one thread and an unbounded queue, so tasks handed to it never run
     * in parallel.
     */
    private val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

    fun post(task: BackgroundTask) {
        queue.add(task)
        // A task starts at once only if none has been started yet; otherwise it waits in the queue
        // for onResultReady.
        if (pendingTask == null) runNext()
    }

    fun onResultReady() = runNext()

    private fun runNext() {
        val task = queue.poll() ?: return
        // The listener is set before execution so the task can report back to this handler.
        task.resultListener = this
        pendingTask = task
        task.executeOn(executor)
    }
}

/**
 * Sends nothing: it only moves the queue on.
 */
class FlushTask(dispatcher: EventDispatcher) : BackgroundTask(dispatcher) {
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Any?): String? = null
}

/**
 * Sends the tree to every listed session.
 */
class TreeUpdateTask(dispatcher: EventDispatcher, viewIds: HashSet<String>, rootJson: JSONObject, timestamp: Long) :
    TreeTask(dispatcher, viewIds, rootJson, timestamp) {
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Any?): String = rootJson.toString()

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: String) {
        for (session in SessionRegistry.current.sessions.toList()) {
            // A tree older than the one a session last got is dropped, and an equal timestamp is
            // still sent: with lastTimestamp 1000, a tree stamped 900 is skipped and one stamped
            // 1000 is sent.
            if (session.id in viewIds && timestamp >= session.statePublisher.lastTimestamp) {
                session.statePublisher.lastTimestamp = timestamp
                WebBridge.call(session.statePublisher.getWebView(), "setNativeViewHierarchy", result)
            }
        }
        super.onPostExecute(result)
    }
}
