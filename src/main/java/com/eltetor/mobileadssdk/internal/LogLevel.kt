/*
 * Names four numeric log levels; fromValue returns OFF for any unmatched number.
 */
package com.eltetor.mobileadssdk.internal

enum class LogLevel(val value: Int) {
    OFF(0),
    ERROR(1),
    INFO(2),
    FULL(3);

    internal companion object {
        fun fromValue(v: Int) = values().firstOrNull { v == it.value } ?: OFF
    }
}
