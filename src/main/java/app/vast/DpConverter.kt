/*
 * Converts between dp and px using the application's display density, rounding to the nearest
 * integer.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal

object DpConverter {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val density = EltetorMobileAdsInternal.applicationContext.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest value for non-negative input; 25 dp
        // at density 2.75 gives 68.75 + 0.5 = 69 px.
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun pxToDp(px: Int): Int {
        val density = EltetorMobileAdsInternal.applicationContext.resources.displayMetrics.density
        // At density 2.75, 100 px gives 36.36 + 0.5 = 36 dp.
        return (px / density + 0.5f).toInt()
    }
}
