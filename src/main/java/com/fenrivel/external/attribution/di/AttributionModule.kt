/*
 * Koin module that keeps one AttributionManagerImpl per container and hands it out as
 * AttributionManager.
 */
package com.fenrivel.external.attribution.di

import attribution.AttributionManager
import attributionimpl.AttributionManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val AttributionModule = module {
    single { AttributionManagerImpl() } bind AttributionManager::class
}
