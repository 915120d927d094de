package app.vast

import com.eltetor.mobileadssdk.internal.VpaidPlayer

class VpaidCreative(val vpaidUrl: String) {
    /**
     * Both stay null until assigned after construction.
     */
    var parameters: String? = null
    var vpaidPlayer: VpaidPlayer? = null
}
