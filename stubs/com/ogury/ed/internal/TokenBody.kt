// Stand-in for the Ogury ad SDK's bidder token body: its parts and their JSON form (t9.a()).
package com.ogury.ed.internal

import org.json.JSONObject

private fun json(vararg fields: Pair<String, Any?>) = JSONObject().apply {
    fields.forEach { (key, value) -> putOpt(key, value) }
}

class o0_2(val a: String?, val b: String, val c: String, val d: String, val e: String?) {
    fun a() = json("name" to a, "platform" to b, "bundle" to c, "version" to d, "target_sdk" to e)
}

class va(val a: String) {
    fun a() = json("version" to a)
}

class sa(val a: String?, val b: String?, val c: String?, val d: String?, val e: String?, val f: String?) {
    fun a() = json("orientation" to a, "dpi" to b, "size" to c, "width" to d, "height" to e, "density" to f)
}

class xa(val a: String?, val b: String?, val c: String?, val d: String?) {
    fun a() = json("api_level" to a, "webview" to b, "os_version" to c, "locale" to d)
}

class mb(val a: String?, val b: Boolean?) {
    fun a() = json("type" to a, "connected" to b)
}

class i2_2(
    val a: String?, val b: String?, val c: String?, val d: String?, val e: sa, val f: xa,
    val g: String?, val h: String?, val i: mb,
) {
    fun a() = json(
        "id" to a, "type" to b, "manufacturer" to c, "model" to d, "screen" to e.a(),
        "capabilities" to f.a(), "carrier" to g, "timezone" to h, "connectivity" to i.a(),
    )
}

class nb(val a: Map<String, String>) {
    fun a() = JSONObject(a)
}

class o2_2(val a: String, val b: String) {
    fun a() = json("creative_id" to a, "region" to b)
}

class m_2(val a: String?, val b: String, val c: String, val d: String?, val e: o2_2) {
    fun a() = json("id" to a, "campaign_id" to b, "creative_id" to c, "format" to d, "dsp" to e.a())
}

class g7_2(val a: Boolean, val b: Int) {
    fun a() = json("implemented" to a, "version" to b)
}

class p_2(val a: String?, val b: String?, val c: m_2?, val d: String?, val e: g7_2) {
    class a_2 {
        var a: String? = null
        var b: String? = null
        var c: m_2? = null
        var d: String? = null
    }

    fun a() = json("placement" to a, "format" to b, "ad" to c?.a(), "mediation" to d, "omsdk" to e.a())
}

class h9(val a: String?, val b: String?, val c: String?) {
    fun a() = json("consent_token" to a, "coppa" to b, "under_age_of_gdpr_consent" to c)
}

class t9(
    val a: String?, val b: String?, val c: o0_2, val d: va, val e: i2_2, val f: h9, val g: nb,
    val h: p_2, val i: String?,
) {
    fun a() = json(
        "id" to a, "timestamp" to b, "app" to c.a(), "sdk" to d.a(), "device" to e.a(),
        "privacy" to f.a(), "regulations" to g.a(), "saio" to h.a(), "user" to i,
    )
}
