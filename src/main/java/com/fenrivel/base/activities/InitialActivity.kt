/*
 * Drives app startup as a chain of commands, each run through CommandRunner and given the next
 * step as its callback. onCreate sets up the proxy, the debug tools and the Play update manager,
 * then runs the deep-link and emulator checks, which lead to the internet check and then to
 * loadApp. loadApp runs the logo screen (then the splash screen, then UIActivity) together with
 * remote config, whose callbacks lead to the version check or straight to bundle extraction;
 * extraction leads to environment setup. In-app updates use request code 9002, and onResume
 * resumes an update that is already downloaded or running.
 */
package com.fenrivel.base.activities

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenrivel.base.commands.controllers.AppUpdateCheckCommand
import com.fenrivel.base.commands.controllers.CheckEmulatorCommand
import com.fenrivel.base.commands.controllers.DeepLinkCommand
import com.fenrivel.base.commands.controllers.EnvironmentSetupCommand
import com.fenrivel.base.commands.controllers.InternetCheckCommand
import com.fenrivel.base.commands.controllers.LogoScreenCommand
import com.fenrivel.base.commands.controllers.LottieAnimationCommand
import com.fenrivel.base.commands.controllers.RemoteConfigCommand
import com.fenrivel.base.commands.controllers.SplashScreenCommand
import com.fenrivel.base.commands.controllers.UnzipBundleCommand
import com.fenrivel.utils.helpers.AppExitHelper
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.ConnectivityHelper
import com.fenrivel.utils.helpers.VersionComparator
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import command.Command
import command.CommandRunner
import remoteconfig.FirebaseProvider
import debugtools.DebugToolsInitializer
import device.ProxyConfigurator
import logging.Logger2
import com.fenrivel.base.R

class InitialActivity : AppCompatActivity() {

  private val tag = "InitialActivity"

  private lateinit var debugTools: DebugToolsInitializer
  /**
   * Created in onCreate and read again in onResume and checkForUpdates, which only run after
   * onCreate.
   */
  private lateinit var appUpdateManager: AppUpdateManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.initial_layout)
    configureProxy()
    debugTools = DebugToolsInitializer(this)
    debugTools.update()
    // update() is called again in every onResume.
    debugTools.initialize()
    appUpdateManager = AppUpdateManagerFactory.create(this)
    val commands = arrayListOf<Command>(
      DeepLinkCommand(this),
      CheckEmulatorCommand(this) { checkInternetConnection() }
    )
    CommandRunner(commands).run()

    // Zero turns off the window's enter and exit animations.
    window.setWindowAnimations(0)
  }

  override fun onDestroy() {
    super.onDestroy()
    val commands = arrayListOf<Command>(
      LottieAnimationCommand(this)
    )
    CommandRunner(commands).run()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 9002 is the request code both startUpdateFlowForResult calls pass. Any result other than
    // RESULT_OK restarts the chain from the internet check so the app still loads; on RESULT_OK
    // nothing is done here.
    if (requestCode == 9002) {
      if (resultCode != RESULT_OK) {
        Logger2.log(this, "Update flow failed! Result code: $resultCode", true)
        checkInternetConnection()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    debugTools.update()
    appUpdateManager
      .appUpdateInfo
      .addOnSuccessListener { appUpdateInfo ->
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
          appUpdateManager.completeUpdate()
          Logger2.log(
            this,
            "Update is downloaded but not installed, user is notified to complete the update",
            true
          )
        }
        // Reopens an immediate update flow the user left, with the same request code, so its
        // outcome also reaches onActivityResult.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
          Logger2.log(this, "In-app update is already running, resuming the update.", true)
          try {
            appUpdateManager.startUpdateFlowForResult(
              appUpdateInfo,
              this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
              9002
            )
          } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
          }
        }
      }
  }

  /**
   * Empty, so back presses do nothing while startup runs.
   */
  override fun onBackPressed() {}

  /**
   * The first callback leads to the Play update check, the second skips it and goes on to bundle
   * extraction.
   */
  private fun checkAppVersion() {
    val commands = arrayListOf<Command>(
      AppUpdateCheckCommand(this, { delegateUpdateCheck() }, { extractBundleContent() })
    )
    CommandRunner(commands).run()
  }

  private fun extractBundleContent() {
    val commands = arrayListOf<Command>(
      UnzipBundleCommand(this) { prepareEnvironment() }
    )
    CommandRunner(commands).run()
  }

  private fun delegateUpdateCheck() {
    checkForUpdates()
  }

  /**
   * Both commands go to one runner: the logo screen leads on to the splash screen, and remote
   * config leads on to the version check or to bundle extraction.
   */
  private fun loadApp() {
    val commands = arrayListOf<Command>(
      LogoScreenCommand(this) {
        AppPreferences.isFeedbackAlert()
        showSplashScreen()
      },
      RemoteConfigCommand(resources.getInteger(R.integer.remote_config_timeout).toLong(),
        {
          checkAppVersion()
        },
        {
          extractBundleContent()
        }
      )
    )
    CommandRunner(commands).run()
  }

  /**
   * Last step of the chain; finish() removes this activity so back from UIActivity does not return
   * here.
   */
  private fun startUiActivity() {
    val intent = Intent(this, UIActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    startActivity(intent)
    overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation)
    finish()
  }

  /**
   * Connectivity handling is switched on only once environment setup reports done.
   */
  private fun prepareEnvironment() {
    val commands = arrayListOf<Command>(
      EnvironmentSetupCommand(this) { ConnectivityHelper.getInstance().setEnabled(true) }
    )
    CommandRunner(commands).run()
  }

  private fun showSplashScreen() {
    val commands = arrayListOf<Command>(
      SplashScreenCommand(this, this) { startUiActivity() }
    )
    CommandRunner(commands).run()
  }

  /**
   * The proxy is configured only when the http.proxyHost system property is set and not empty; any
   * exception is printed and swallowed so startup goes on.
   */
  private fun configureProxy() {
    try {
      val httpProxyHost = System.getProperty("http.proxyHost")
      val proxyConfigurator = ProxyConfigurator()
      if (httpProxyHost != null && httpProxyHost.isNotEmpty()) {
        proxyConfigurator.configure(applicationContext)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Reached from the emulator check and after a failed update flow; leads on to loadApp.
   */
  private fun checkInternetConnection() {
    val commands = arrayListOf<Command>(
      InternetCheckCommand(this) { loadApp() }
    )
    CommandRunner(commands).run()
  }

  /**
   * Compares the remote config "app_version", turned into a code by VersionComparator, with the
   * version Play offers. If the remote code is 120 and Play offers 118, the app redirects through
   * AppExitHelper instead of updating; if Play offers 120 or more, the immediate update flow
   * starts.
   */
  private fun checkForUpdates() {
    if (resources.getBoolean(R.bool.check_for_updates)) {
      val remoteVersion = FirebaseProvider.getInstance().config.getString("app_version")
      val appUpdateInfoTask = appUpdateManager.appUpdateInfo
      appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
            AppUpdateType.IMMEDIATE
          )
        ) {
          Logger2.log(
            this,
            "Immediate update is available with version: ${appUpdateInfo.availableVersionCode()}",
            true
          )
          if (VersionComparator.toVersionCode(remoteVersion) > appUpdateInfo.availableVersionCode()) {
            Logger2.log(
              this,
              "Remote version higher than available version from AppUpdateManger API. Redirect... ",
              true
            )
            AppExitHelper.redirect(this)
          } else {
            try {
              appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                this,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                9002
              )
            } catch (e: IntentSender.SendIntentException) {
              e.printStackTrace()
            }
          }
        } else {
          // No immediate update to take: the chain goes on as when the version check passes.
          extractBundleContent()
        }
      }
      // A failed lookup of update info must not block startup, so it goes on to bundle extraction.
      appUpdateInfoTask.addOnFailureListener { extractBundleContent() }
    } else {
      // With the check_for_updates resource off, no update lookup is made.
      extractBundleContent()
    }
  }
}
