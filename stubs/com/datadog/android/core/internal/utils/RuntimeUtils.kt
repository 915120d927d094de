// Stand-in for the log service's (Datadog) own internal logger.
package com.datadog.android.core.internal.utils

import logs.InternalLogger

class e : InternalLogger("internal", null)
