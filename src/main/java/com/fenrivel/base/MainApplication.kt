package com.fenrivel.base

import android.app.Application
import com.fenrivel.external.ads.di.AdsModule
import com.fenrivel.external.attribution.di.AttributionModule
import com.fenrivel.utils.helpers.AppPreferences
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.initialize(this)
        // Koin is process-wide: a new application object in the same process replaces it.
        stopKoin()
        startKoin { modules(AttributionModule, AdsModule) }
    }
}
