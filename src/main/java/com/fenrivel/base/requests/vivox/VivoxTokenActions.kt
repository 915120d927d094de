/*
 * Lists the token actions, each holding its lowercase string in value.
 */
package com.fenrivel.base.requests.vivox

enum class VivoxTokenActions(val value : String) {
    LOGIN("login"),
    JOIN("join"),
    JOIN_MUTED("join_muted"),
    MUTE("mute"),
    KICK("kick")
}
