/*
 * Declares the five states, from new through loaded to showing, that the ad controller tracks.
 */
package core

/**
 * The states of a fullscreen ad's controller.
 */
enum class AdState {
    AD_NEW,
    AD_UNLOADED,
    AD_LOADING,
    AD_LOADED,
    AD_SHOWING,
}
