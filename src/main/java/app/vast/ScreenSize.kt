/*
 * Captures the screen size in pixels once, when the object is first accessed, and reports it
 * relative to the current orientation. The SDK application context must be available before that
 * first access. Later rotations do not refresh the stored values; only the oriented getters read
 * the current configuration.
 */
package app.vast

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal

object ScreenSize {
    var screenHeight: Int = 0
    var screenWidth: Int = 0

    init {
        val applicationContext = EltetorMobileAdsInternal.applicationContext
        val windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // API 30 and later read the current window bounds, while older versions read the display's
        // real metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.run {
                screenHeight = this.height()
                screenWidth = this.width()
            }
        } else {
            val windowMetrics = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            windowMetrics.getRealMetrics(metrics)
            screenHeight = metrics.heightPixels
            screenWidth = metrics.widthPixels
        }
    }

    /**
     * Landscape returns the stored width and any other orientation returns the stored height. For
     * example, with a stored 1080 by 2400, portrait gives 2400 and landscape gives 1080.
     */
    fun getOrientedWidth(): Int {
        val applicationContext = EltetorMobileAdsInternal.applicationContext
        val orientation = applicationContext.getResources().getConfiguration().orientation
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth
        } else {
            screenHeight
        }
    }

    /**
     * Mirror of getOrientedWidth: landscape returns the stored height, and any other orientation
     * returns the stored width.
     */
    fun getOrientedHeight(): Int {
        val applicationContext = EltetorMobileAdsInternal.applicationContext
        val applicationResources = applicationContext.getResources()
        return if (applicationResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight
        } else {
            screenWidth
        }
    }
}
