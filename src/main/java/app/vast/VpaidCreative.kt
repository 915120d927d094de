/*
 * Holds a VPAID creative's URL, its optional parameters and its player view.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.VpaidAdView

class VpaidCreative(val vpaidUrl: String) {
    var parameters: String? = null
    var vpaidPlayer: VpaidAdView? = null
}
