// Stand-in for the Open Measurement SDK's session owner and creative type values.
package com.eltetor.mobileadssdk.internal

enum class Owner { NATIVE, JAVASCRIPT, NONE }

/**
 * Only VIDEO here; the Open Measurement SDK also has HTML_DISPLAY, NATIVE_DISPLAY and AUDIO.
 */
enum class CreativeType { VIDEO }
