// Stand-in for media3's download Scheduler.
package androidx.media3.exoplayer.scheduler

/**
 * An empty interface; media3's declares schedule and cancel.
 */
interface Scheduler
