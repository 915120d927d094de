/*
 * Initializes the ad SDK once per process and keeps the app, device and server settings that other
 * SDK code reads afterwards. `initialize` stores the app identity and API key, sets up logging,
 * reports `INITIALIZING`, and then returns while a background coroutine does the rest. That
 * coroutine prepares TLS, reads the advertising id, builds the device and init request, and posts
 * it to the init endpoint. A usable reply turns on `initialized`, applies the server timeouts and
 * may start the viewability setup; any other outcome goes through `handleInitFailure`, which
 * restores the default timeouts.
 */
package com.eltetor.mobileadssdk.internal

import android.app.UiModeManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import android.view.WindowManager

import androidx.annotation.Size
import androidx.media3.exoplayer.offline.DownloadService

import app.logging.SdkLogger
import app.vast.ActivityLifecycleTracker
import app.vast.SessionRegistry
import app.vast.ArgumentChecks
import app.vast.ChangeCalculator
import app.vast.ContextHolder
import app.vast.DeviceInfo
import app.vast.DeviceType
import app.vast.JsonUtils
import app.vast.ViewabilityController
import app.vast.HdmiAudioPlugReceiver
import app.vast.InitRequest
import app.vast.OmSdkState
import app.vast.NetworkUtils
import app.vast.ScreenSize
import app.vast.SdkConfig
import app.vast.SettingsObserver
import app.vast.SystemPropertyReader
import app.vast.AdRequestConfig

import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import com.google.android.gms.security.ProviderInstaller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

import javax.net.ssl.SSLContext

internal object EltetorMobileAdsInternal {
    /**
     * This is filled only inside the background coroutine, so reading it before that step runs
     * throws `UninitializedPropertyAccessException`; `device` has the same limit.
     */
    lateinit var aaid : String
            private set

    lateinit var applicationContext : Context
        private set

    lateinit var appBundle : String
        private set

    lateinit var appName : String
        private set

    lateinit var device : DeviceInfo
        private set

    lateinit var adapterVersion : String
        private set

    lateinit var adapterName : String
        private set

    /**
     * This is set to true only after a 200 reply whose config has `canContinue`, and
     * `handleInitFailure` sets it back to false.
     */
    var initialized : Boolean = false

    /**
     * Once this is true, later `initialize` calls skip the system-property checks, so the log
     * level they set is not applied again.
     */
    var loggingConfigured : Boolean = false

    // True when the advertising id is the all-zero placeholder
    var aaidZero : Boolean = false
        private set


    /**
     * This stays true until a successful init copies the server's `omsdkEnabled` value over it.
     */
    var omsdkEnabled : Boolean = true

    fun initialize(context : Context, @Size(min = 36, max = 36) apiKey : String, adapterVersion : String, adapterName : String, callback : EltetorMobileAds.InitializationCallback?) {
        applicationContext = context.applicationContext
        appBundle = context.packageName
        NetworkUtils.initUserAgent(context)
        HttpClient.authToken = apiKey
        EltetorMobileAdsInternal.adapterVersion = adapterVersion
        EltetorMobileAdsInternal.adapterName = adapterName
        try {
            appName = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (t : Throwable) {
            appName = ""
            SdkLogger.debug("BMAS", "Couldn't read app name", t)
        }
        SdkLogger.initialize(applicationContext)
        // Both properties are read. When both are "1", the verbose call runs second, so `VERBOSE`
        // is the last level set.
        if (!loggingConfigured) {
            val debugPropertyValue = SystemPropertyReader.readSystemProperty("bmas.debug")
            if (debugPropertyValue == "1") {
                SdkLogger.debug("BMAS", "Sys Prop should log debug: true")
                SdkLogger.setMinLevel(Log.DEBUG)
            } else {
                SdkLogger.debug("BMAS", "Sys Prop should log debug: false")
            }
            val verbosePropertyValue = SystemPropertyReader.readSystemProperty("bmas.verbose")
            if (verbosePropertyValue == "1") {
                SdkLogger.debug("BMAS", "Sys Prop should log verbose: true")
                SdkLogger.setMinLevel(Log.VERBOSE)
            } else {
                SdkLogger.debug("BMAS", "Sys Prop should log verbose: false")
            }
            loggingConfigured = true
        }
        SdkLogger.info("BMAS", "Initializing EltetorMobileAds 2.0.0 ...")
        callback?.onResult(EltetorMobileAds.InitializationStatus.INITIALIZING, null)
        DownloadService.start(context, EltetorDownloadService::class.java)
        // Each call starts a new scope that nothing keeps or cancels, so calling `initialize`
        // again starts another full init run.
        CoroutineScope(Dispatchers.Default).launch {
            // If installing the security provider or building the TLS 1.2 engine fails, the stack
            // trace is printed and the init keeps going.
            try {
                ProviderInstaller.installIfNeeded(context);
                val sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (exc : Exception) {
                exc.printStackTrace();
            }
            SdkLogger.debug("BMAS", "ABIs: ${Build.SUPPORTED_ABIS.joinToString()}")
            aaid = getAdvertisingId()
            aaidZero = aaid == "00000000-0000-0000-0000-000000000000"
            // `networkOperatorName` falls back to "Unknown" when it returns null. Height and width
            // come from `ScreenSize` in the current orientation.
            device = DeviceInfo(
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT.toString(),
                Locale.getDefault().language,
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: "Unknown",
                NetworkUtils.getNetworkType(context),
                NetworkUtils.userAgent,
                aaid,
                ScreenSize.getOrientedHeight(),
                ScreenSize.getOrientedWidth())
            val initRequest = InitRequest(
                adapterVersion,
                adapterName,
                getAppVersion(context),
                appBundle,
                device)
            // Any exception inside this block, including one from the success path after
            // `initialized` was set, goes to the catch below. There the failure callback runs and
            // `initialized` is cleared.
            try {
                val responseResult = HttpClient.makePostRequest(HttpClient.serverUrl("https://server.mediation.example/mediation-adapter/init"), initRequest, SdkConfigMapper)
                val responseCode = responseResult.code
                val responseMessage = responseResult.message
                if (responseCode == 200) {
                    val initResult = responseResult.value as SdkConfig?
                    if (initResult != null && initResult.canContinue) {
                        SdkLogger.info("BMAS", "EltetorMobileAds successfully initialized")
                        // Update timeouts
                        initialized = true
                        // The same mapping is used for all three timeouts. A value of -1 means no
                        // limit (`Int.MAX_VALUE`), 0 or anything below -1 becomes 15000, and a
                        // positive value is kept. For example, 8000 stays 8000 and -5 becomes
                        // 15000.
                        AdRequestConfig.loadTimeout = if (initResult.loadTimeout == -1) Int.MAX_VALUE else if (initResult.loadTimeout == 0) 15000 else if (initResult.loadTimeout < -1) 15000 else initResult.loadTimeout
                        AdRequestConfig.maxTimeout = if (initResult.maxTimeout == -1) Int.MAX_VALUE else if (initResult.maxTimeout == 0) 15000 else if (initResult.maxTimeout < -1) 15000 else initResult.maxTimeout
                        AdRequestConfig.readTimeout = if (initResult.readTimeout == -1) Int.MAX_VALUE else if (initResult.readTimeout == 0) 15000 else if (initResult.readTimeout < -1) 15000 else initResult.readTimeout
                        omsdkEnabled = initResult.omsdkEnabled
                        // The server's `dataDogLevel` sets the log level, which can replace the
                        // level chosen from the system properties.
                        SdkLogger.setLogLevel(initResult.dataDogLevel)
                        // The success callback runs inside this IO block, so it is called on an IO
                        // thread after the OM setup has finished.
                        withContext(Dispatchers.IO) {
                            if (omsdkEnabled) {
                                val appContext = context.applicationContext
                                val activator = OmSdkState.instance
                                val activationContext = appContext.applicationContext
                                ArgumentChecks.checkNotNull(activationContext, "Application Context cannot be null")
                                // `activated` is process-wide, so the listeners, receiver and
                                // context setup below are registered only once, even over repeated
                                // successful inits.
                                if (!activator.activated) {
                                    activator.activated = true
                                    val registry = SessionRegistry.current
                                    val changeCalculator = ChangeCalculator()
                                    val handler = Handler(Looper.getMainLooper())
                                    registry.settingsObserver = SettingsObserver(handler, activationContext, changeCalculator, registry)
                                    ActivityLifecycleTracker.instance.register(activationContext)
                                    DeviceType.uiModeManager = activationContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
                                    JsonUtils.density = activationContext.resources.displayMetrics.density
                                    JsonUtils.windowManager = activationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                                    val filter = IntentFilter("android.media.action.HDMI_AUDIO_PLUG")
                                    // The HDMI audio plug receiver is registered on the
                                    // application context and is never unregistered in this
                                    // method.
                                    activationContext.registerReceiver(HdmiAudioPlugReceiver(), filter)
                                    ContextHolder.instance.context = activationContext.applicationContext
                                    val monitor = ViewabilityController.getInstance()
                                    // The `started` flag keeps the tracker from being registered
                                    // again. The listener is set and the foreground state is
                                    // refreshed before the first `onForegroundChanged`, so that
                                    // call sees the current state.
                                    if (!monitor.started) {
                                        monitor.stateTracker.register(activationContext)
                                        val tracker = monitor.stateTracker
                                        tracker.listener = monitor
                                        tracker.updateForegroundState()
                                        // Keeps the foreground state and, in the foreground, starts the viewability ticks.
                                        monitor.onForegroundChanged(monitor.stateTracker.foreground)
                                        monitor.started = true
                                    }
                                }
                            }
                            callback?.onResult(EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS, null)
                        }
                    } else {
                        val msg = "Initialization failed. Response code: $responseCode; Message: $responseMessage; CanContinue: ${initResult?.canContinue}"
                        handleInitFailure(callback, msg)
                        SdkLogger.info("BMAS", msg)
                    }
                } else {
                    val msg = "Initialization failed. Response code: $responseCode; Message: $responseMessage;"
                    handleInitFailure(callback, msg)

                    // Integer division turns the code into its hundreds digit. For example, 302
                    // gives 3 and is logged as a warning, 404 gives 4 and 0 gives 0, and both of
                    // those are logged as errors.
                    if (responseCode / 100 < 1 || responseCode / 100 > 3) {
                        SdkLogger.error("BMAS", msg)
                    } else {
                        SdkLogger.warn("BMAS", msg)
                    }
                }
            } catch (e: Exception) {
                val msg = "Initialization failed: ${e.message}"
                handleInitFailure(callback, msg)
                SdkLogger.error("BMAS", msg)
            }
        }
    }

    /**
     * The caller is notified on an IO thread before the state is reset. After that, `initialized`
     * is false and all three timeouts are back to 15000 ms, whichever path failed.
     */
    private suspend fun handleInitFailure(callback: EltetorMobileAds.InitializationCallback?, message: String) {
        withContext(Dispatchers.IO) {
            InitializationFailNotifier(callback, message).notifyFailure()
        }
        initialized = false
        AdRequestConfig.loadTimeout = 15000
        AdRequestConfig.maxTimeout = 15000
        AdRequestConfig.readTimeout = 15000
    }


    /**
     * On Android 13 and later this uses the `PackageInfoFlags` overload, and on older versions the
     * int-flag overload. Any throwable is logged and turned into an empty string, so the init
     * request is still sent.
     */
    fun getAppVersion(context: Context): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Use newer API for Android 13+
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                ).versionName
            } else {
                // Fallback for older versions
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            }
        } catch (e : Throwable) {
            SdkLogger.error("BMAS", ErrorMessage.COULD_NOT_GET_APP_VERSION.messageFormat, e)
            ""
        }
    }
}
