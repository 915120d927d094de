package admanager

/**
 * The ads manager under the name the bridge messages use.
 */
typealias AdManager = ads.AdsManager
