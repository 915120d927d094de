/*
 * Lists VAST error codes. Each constant exposes its numeric code as a string through the public
 * code property. The descriptive message is a plain constructor parameter, not a property, so it
 * cannot be read from a constant.
 */
package com.eltetor.mobileadssdk.internal

/**
 * VAST error codes with their descriptions.
 */
public enum class VastErrorCode(public val code: String, message: String) {
    /**
     * The hundreds digit groups the codes: 1xx XML, 2xx trafficking, 3xx wrapper, 4xx linear, 6xx
     * companion, 9xx undefined and VPAID.
     */
    XML_PARSING_ERROR(code = "100", message = "XML parsing error"),
    VAST_VALIDATION_ERROR(code = "101", message = "VAST schema validation error"),
    WRONG_AD_TYPE_ERROR(code = "200", message = "Trafficking error. Media player received an Ad type that it was not expecting and/or cannot play."),
    GENERAL_WRAPPER_ERROR(code = "300", message = "General Wrapper error"),
    WRAPPER_TIMEOUT(code = "301", message = ""),
    /**
     * The message here fixes the wrapper redirect limit at 10.
     */
    WRAPPER_LIMIT(code = "302", message = "Wrapper limit reached of 10 redirects. Too many Wrapper responses have been received with no InLine response"),
    NO_ADS_VAST_RESPONSE(code = "303", message = "No VAST response after one or more Wrappers"),
    GENERAL_LINEAR_AD_ERROR(code = "400", message = "General Linear error. Media player is unable to display the Linear Ad"),
    FILE_NOT_FOUND(code = "401", message = "File not found. Unable to find Linear/MediaFile from URI."),
    MEDIA_FILE_DISPLAY_ERROR(code = "405", message = "Problem displaying MediaFile"),
    GENERAL_COMPANION_AD_ERROR(code = "600", message = "General CompanionAds error"),
    UNABLE_TO_DISPLAY_COMPANION(code = "602", message = "Unable to display required Companion"),
    UNABLE_TO_FETCH_COMPANION(code = "603", message = "Unable to fetch CompanionAds/Companion resource."),
    UNDEFINED_ERROR(code = "900", message = "Undefined Error"),
    VPAID_ERROR(code = "901", message = "General VPAID error")
}
