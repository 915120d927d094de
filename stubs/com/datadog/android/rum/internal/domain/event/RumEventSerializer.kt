// Stand-in for the log service's (Datadog) RUM event serializer: an event as one line of JSON.
package com.datadog.android.rum.internal.domain.event

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.datadog.android.core.internal.persistence.Serializer

class RumEventSerializer : Serializer<Any> {
    override fun serialize(model: Any): String =
        if (model is JsonElement) model.toString() else Gson().toJson(model)
}
