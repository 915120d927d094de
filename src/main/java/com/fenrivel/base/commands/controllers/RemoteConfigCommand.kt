/*
 * Loads Firebase Remote Config by storing the shared instance in FirebaseProvider, applying
 * settings and in-app defaults, and then fetching. When the fetch completes, the fetched values
 * are activated through the instance read back from FirebaseProvider. The activation result
 * selects onSuccess or onFail, and a failed fetch calls onFail directly.
 */
package com.fenrivel.base.commands.controllers

import command.Command
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import logging.Logger2
import remoteconfig.FirebaseProvider

class RemoteConfigCommand(
    private val fetchIntervalSeconds: Long,
    private val onSuccess: () -> Unit,
    private val onFail: () -> Unit
) : Command {
    override fun execute() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        FirebaseProvider.getInstance().config = remoteConfig

        // The minimum interval here is fixed at 3600 seconds, while the fetch below passes
        // fetchIntervalSeconds as the interval for that call.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600L)
            .build()

        remoteConfig.setConfigSettingsAsync(configSettings)

        val defaults = hashMapOf<String, Any>(
            "app_version" to "4.33.0.227",
            "user_feedback_enabled" to false
        )
        // The settings and defaults calls are not awaited; the fetch starts right after both are
        // queued.
        remoteConfig.setDefaultsAsync(defaults)
        remoteConfig.fetch(fetchIntervalSeconds).addOnCompleteListener(::onFetchComplete)
    }

    private fun onFetchComplete(fetchTask: Task<*>) {
        Logger2.debug(this, "Firebase configuration fetch - completed! ${fetchTask.isSuccessful}")
        if (fetchTask.isSuccessful)
            FirebaseProvider.getInstance().config.activate().addOnCompleteListener(::onActivateComplete)
        else
            onFail()
    }

    private fun onActivateComplete(activateTask: Task<*>) {
        Logger2.debug(this, "Firebase configuration activate - completed! ${activateTask.isSuccessful}")
        if (activateTask.isSuccessful) onSuccess()
        else onFail()
    }
}
