/*
 * A VastResource that also carries the icon's raw xPosition and yPosition strings, which IconView
 * reads to place the icon.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.VastResource
import com.eltetor.mobileadssdk.internal.VastResource.ResourceType
import com.eltetor.mobileadssdk.internal.VastResource.StaticResourceType

class IconResource(
    resource: String,
    type: ResourceType,
    staticResourceType: StaticResourceType,
    width: Int,
    height: Int,
    val xPosition: String?,
    val yPosition: String?
) : VastResource(resource, type, staticResourceType, width, height)
