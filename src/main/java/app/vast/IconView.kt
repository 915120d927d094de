/*
 * Places an icon creative inside a RelativeLayout by turning its VAST size and position attributes
 * into layout params. Width and height are taken from the resource in dp and converted to pixels.
 * Each position attribute yields either a margin, from a numeric value, or an alignment rule, from
 * a keyword.
 */
package app.vast

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import app.vast.DpConverter.dpToPx
import com.eltetor.mobileadssdk.internal.ClickListenerAdapter
import com.eltetor.mobileadssdk.internal.VastView

@SuppressLint("ViewConstructor")
class IconView(context: Context, iconResource: IconResource, clickListener: ClickListenerAdapter) : VastView(
    context,
    iconResource,
    clickListener
) {
    companion object {
        private const val ICON_TOP_OFFSET_DP = 75
    }

    init {
        val params = RelativeLayout.LayoutParams(
            dpToPx(iconResource.width),
            dpToPx(iconResource.height)
        )

        // horizontal positioning
        val xPos = iconResource.xPosition
        // A numeric xPosition takes precedence; any other value except "right", including null or
        // "left", aligns the icon to the left edge.
        val xNum = xPos?.toIntOrNull()
        if (xNum != null) {
            params.leftMargin = dpToPx(xNum)
        } else if (xPos == "right") {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }

        // vertical positioning
        val yDp: Int = dpToPx(ICON_TOP_OFFSET_DP)
        // Every case except bottom alignment reserves the 75 dp top offset; for example, yPosition
        // "20" gives a topMargin of dpToPx(20) + dpToPx(75).
        val yPos = iconResource.yPosition
        val yNum = yPos?.toIntOrNull()
        if (yNum != null) {
            params.topMargin = dpToPx(yNum) + yDp
        } else if (yPos == "top") {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.topMargin = yDp
        } else {
            // Null or any unrecognised value, including "bottom", aligns the icon to the bottom
            // with no margin.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        layoutParams = params
    }
}
