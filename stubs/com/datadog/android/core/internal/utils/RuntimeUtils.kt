// Stand-in for the log service's (Datadog) own internal logger.
package com.datadog.android.core.internal.utils

import com.datadog.android.log.Logger

val sdkLogger = Logger("internal", null)
