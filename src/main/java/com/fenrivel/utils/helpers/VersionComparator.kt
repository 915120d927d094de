/*
 * Splits dotted version strings into integer parts, then either compares two versions from the
 * most significant part down or packs one version into a single Int code.
 */
package com.fenrivel.utils.helpers

/** Versions "major.minor.patch.build", compared part by part as numbers. */
object VersionComparator {

    /** True when remote names a later version than current. */
    fun shouldForceUpdate(remote: String, current: String): Boolean {
        val remoteParts = parts(remote)
        val currentParts = parts(current)
        for (i in 0 until maxOf(remoteParts.size, currentParts.size)) {
            val difference = remoteParts.getOrElse(i) { 0 } - currentParts.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    /** The version code of a version: "4.33.0.227" gives 4330227 (major*1000000 + minor*10000 + patch*1000 + build). */
    fun toVersionCode(version: String): Int {
        // Four zeros are appended so that versions with fewer than four parts still destructure;
        // parts after the fourth are ignored.
        val (major, minor, patch, build) = parts(version) + List(4) { 0 }
        return major * 1_000_000 + minor * 10_000 + patch * 1_000 + build
    }

    /**
     * A part that is empty or not an integer after trimming counts as 0, so "4.x" reads as [4, 0].
     */
    private fun parts(version: String) = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
}
