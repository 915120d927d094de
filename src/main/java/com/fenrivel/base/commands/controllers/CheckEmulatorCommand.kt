/*
 * Runs an emulator check and either lets startup go on or closes the app. The package names from
 * ConnectivityHelper.emIds are handed to EmulatorChecker, whose detect callback reports a Boolean.
 * invokeOnSuccess turns true into finishing the activity and exiting on the UI thread, and false
 * into onSuccess.
 */
package com.fenrivel.base.commands.controllers

import command.Command
import android.app.Activity
import com.fenrivel.utils.helpers.AppExitHelper
import com.fenrivel.utils.helpers.ConnectivityHelper
import emulator.EmulatorChecker

internal class CheckEmulatorCommand(private var activity: Activity,
                           private var onSuccess: () -> (Unit)): Command {

    private val name: String = "CheckEmulatorCommand"
    private val finishRunnable: Runnable = Runnable {
        // Finish the activity and exit the app
        finishAndExit()
    }

    private fun invokeOnSuccess(isEmulator: Boolean) {
        // On an emulator the app finishes and exits instead of going on.
        if (isEmulator) activity.runOnUiThread(finishRunnable) else onSuccess()
    }

    private fun finishAndExit() {
        activity.finish()
        AppExitHelper.exitApp(activity.applicationContext)
    }

    override fun execute() {
        try{
            // The spread operator turns the emIds array into a list for addPackageNames.
            listOf(*ConnectivityHelper.getInstance().emIds).also {
                EmulatorChecker
                    .with(activity)
                    .setCheckOption(false)
                    .addPackageNames(it)
                    .detect { res ->
                        invokeOnSuccess(res)
                    }
            }
        }
        catch(exception: Exception){
            // Any exception while setting up the check is treated as "not an emulator", so startup
            // still goes on.
            invokeOnSuccess(false)
        }
    }
}
