// Stand-in for the log service's (Datadog) own internal logger.
package com.datadog.android.core.internal.utils

import logs.InternalLogger

val sdkLogger = InternalLogger("internal", null)
