package app.vast

import com.eltetor.mobileadssdk.internal.VastResource

/**
 * A companion's resource.
 */
class StaticResource(
    resourceUrl: String,
    resourceType: VastResource.ResourceType,
    staticResourceType: VastResource.StaticResourceType,
    width: Int,
    height: Int
) : VastResource(resourceUrl, resourceType, staticResourceType, width, height)
