package com.fenrivel.external.ads.di

import ads.AdsManager
import ads.provider.AdsProvider
import com.fenrivel.external.ads.MaxAdsModule
import org.koin.dsl.bind
import org.koin.dsl.module

val AdsModule = module {
    // single keeps one MaxAdsModule for the container, and asking for AdsProvider returns that same
    // instance.
    single { MaxAdsModule() } bind AdsProvider::class
    single { AdsManager(get()) }
}
