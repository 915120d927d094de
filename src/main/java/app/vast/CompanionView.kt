package app.vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import com.eltetor.mobileadssdk.internal.VastResource
import com.eltetor.mobileadssdk.internal.VastView

/**
 * The end card: the companion's resource filling the screen.
 */
@SuppressLint("ViewConstructor")
class CompanionView(context: Context, resource: VastResource, clickListener: (String?, Point) -> Unit) :
    VastView(context, resource, clickListener)
