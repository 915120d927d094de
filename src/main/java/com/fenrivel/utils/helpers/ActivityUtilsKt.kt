/*
 * Extension functions on Activity that read display facts: full physical screen height, height
 * usable by the app, navigation bar height and presence, and whether the layout counts as large.
 * Each call queries the window manager or resources afresh and keeps no state.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point

fun Activity.getRealHeight(): Int {
    val realSize = Point()
    // getRealSize counts system decorations, so this is usually larger than getDisplayHeight
    // whenever a navigation bar takes space.
    this.windowManager.defaultDisplay.getRealSize(realSize)
    return realSize.y
}

fun Activity.getNavigationBarHeight(): Int {
    // getIdentifier returns 0 when the platform lacks this dimension, which the check below turns
    // into a height of 0.
    val resourcesId = this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourcesId > 0) {
        this.resources.getDimensionPixelSize(resourcesId)
    } else 0
}

fun Activity.getDisplayHeight(): Int {
    val display = this.windowManager.defaultDisplay
    val size = Point()
    // getSize leaves out system decoration areas.
    display.getSize(size)
    return size.y
}

fun Activity.isLargeScreen(): Boolean {
    val screenLayoutSize = this.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

fun Activity.hasNavigationBar(): Boolean {
    val id = this.resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && this.resources.getBoolean(id)
}
