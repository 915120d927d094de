package ads

/**
 * The ads module Koin binds (AdsModule): the ad network's provider.
 */
typealias IAdsModule = ads.provider.AdsProvider
