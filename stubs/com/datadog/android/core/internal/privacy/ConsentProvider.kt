// Stand-in for the log service's (Datadog) consent provider: whether tracking consent is granted.
package com.datadog.android.core.internal.privacy

class ConsentProvider(val granted: Boolean)
