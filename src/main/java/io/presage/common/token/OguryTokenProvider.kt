/*
 * Builds a bidder token string. A gate on the profig response decides whether a token is produced
 * at all. If it is, app, SDK, device, privacy, regulation and ad-slot details are assembled into
 * nested objects, then serialized and Base64-encoded. The public entry point builds a body builder
 * from the Context and fixed components, then delegates to the internal overload, whose campaign,
 * creative and DSP parameters default to empty strings. Most device fields come from calls on
 * bidderTokenBodyBuilder.d that pass a numeric key and an object built from the same d, with each
 * result cast to String? or Boolean?.
 */
package io.presage.common.token

import android.content.Context
import android.util.Base64

import com.iab.omid.library.ogury.Omid
import com.ogury.core.internal.InternalCore
import com.ogury.ed.internal.a3_2
import com.ogury.ed.internal.aa
import com.ogury.ed.internal.ba
import com.ogury.ed.internal.ca
import com.ogury.ed.internal.da
import com.ogury.ed.internal.e2_2
import com.ogury.ed.internal.g7_2
import com.ogury.ed.internal.h9
import com.ogury.ed.internal.i1_2
import com.ogury.ed.internal.i2_2
import com.ogury.ed.internal.j9
import com.ogury.ed.internal.k0_2
import com.ogury.ed.internal.k9
import com.ogury.ed.internal.ka
import com.ogury.ed.internal.la
import com.ogury.ed.internal.m0_2
import com.ogury.ed.internal.m_2
import com.ogury.ed.internal.mb
import com.ogury.ed.internal.n8
import com.ogury.ed.internal.na
import com.ogury.ed.internal.nb
import com.ogury.ed.internal.o0_2
import com.ogury.ed.internal.o2_2
import com.ogury.ed.internal.p_2
import com.ogury.ed.internal.pb
import com.ogury.ed.internal.q9
import com.ogury.ed.internal.sa
import com.ogury.ed.internal.t9
import com.ogury.ed.internal.v9
import com.ogury.ed.internal.va
import com.ogury.ed.internal.x9
import com.ogury.ed.internal.xa
import com.ogury.ed.internal.y9
import com.ogury.ed.internal.z9

object OguryTokenProvider {
    /**
     * Builds the bidder token: the serialized bidder token body, Base64-encoded,
     * or null when the profig response disables it.
     */
    @JvmStatic
    fun getBidderToken(context: Context): String? {

        // Passes none of the optional arguments, so this entry point always puts empty campaign,
        // creative and DSP values into the ad object.
        return getBidderToken(
            profigResponse = k9.b,
            bidderTokenBodyBuilder = i1_2(
                e2_2(context),
                m0_2(context, j9.a_2.a(context)),
                k0_2(context, pb()),
                na(
                    context,
                    n8.AD_SYNC,
                ),
            ),
        )
    }

    internal fun getBidderToken(
        profigResponse: q9,
        bidderTokenBodyBuilder: i1_2,
        campaignId: String = "",
        creativeId: String = "",
        dspCreativeId: String = "",
        dspAwsRegion: String = "",
    ): String? {

        // The gate is checked before any lookups, so a disabled gate makes no device queries and
        // yields null rather than an empty string.
        if (!profigResponse.d.a) return null

        val applicationComputedGateway = bidderTokenBodyBuilder.b.b

        val appInfo = o0_2(
            applicationComputedGateway.b(),
            "android",
            bidderTokenBodyBuilder.b.a.packageName,
            try {
                // A null versionName and any exception from the package lookup both become an
                // empty string, so appInfo is still built.
                bidderTokenBodyBuilder.b.a.packageManager
                    .getPackageInfo(bidderTokenBodyBuilder.b.a.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            },
            bidderTokenBodyBuilder.d.a(3, ca(bidderTokenBodyBuilder.d)) as String?,
        )

        val sdkInfo = va(
            "4.7.0",
        )

        // A null lookup result passes through these nullable casts. A result of another type makes
        // the cast throw ClassCastException.
        val screenInfo = sa(
            null,
            null,
            null,
            bidderTokenBodyBuilder.d.a(
                6, aa(
                    bidderTokenBodyBuilder.d
                )
            ) as String?,
            bidderTokenBodyBuilder.d.a(
                7, da(
                    bidderTokenBodyBuilder.d
                )
            ) as String?,
            bidderTokenBodyBuilder.d.a(8, la(bidderTokenBodyBuilder.d)) as String?,
        )

        val capabilitiesInfo = xa(
            bidderTokenBodyBuilder.d.a(
                9, ka(bidderTokenBodyBuilder.d)
            ) as String?,
            null,
            bidderTokenBodyBuilder.d.a(
                1, x9(
                    bidderTokenBodyBuilder.d
                )
            ) as String?,
            null,
        )

        val connectivityInfo = mb(
            bidderTokenBodyBuilder.d.a(
                15, v9(bidderTokenBodyBuilder.d)
            ) as String?, bidderTokenBodyBuilder.d.a(
                16, ba(bidderTokenBodyBuilder.d)
            ) as Boolean?
        )

        val deviceInfo = i2_2(
            null,
            null,
            bidderTokenBodyBuilder.d.a(4, y9(bidderTokenBodyBuilder.d)) as String?,
            bidderTokenBodyBuilder.d.a(4, z9(bidderTokenBodyBuilder.d)) as String?,
            screenInfo,
            capabilitiesInfo,
            null,
            null,
            connectivityInfo,
        )

        val userConsent = a3_2.a()

        val regulationsInfo = nb(userConsent)

        val dsp = o2_2(dspCreativeId, dspAwsRegion)

        val ad =
            m_2(null, campaignId, creativeId, null, dsp)

        // OMID counts as implemented only when the profig enables it and the OMID SDK is reachable.
        val omImplemented = if (profigResponse.f.a) {
            // Any Exception thrown while reading Omid.a counts as not implemented. The value that
            // is read is not kept.
            try {
                Omid.a
                true
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }

        val omsdk = g7_2(
            omImplemented,
            3,
        )

        // Only the ad slot is set on the builder. The other three builder fields keep whatever
        // p_2.a_2() gives them, and omsdk goes straight to the constructor.
        val saioBuilder = p_2.a_2()
        saioBuilder.c = ad
        val saio = p_2(saioBuilder.a, saioBuilder.b, saioBuilder.c, saioBuilder.d, omsdk)

        // The consent token is fetched under the key consent_token from
        // bidderTokenBodyBuilder.a.a, next to two a3_2 lookups by flag name.
        val privacyInfo = h9(
            InternalCore.getToken(bidderTokenBodyBuilder.a.a, "consent_token"),
            a3_2.a("IS_CHILD_UNDER_COPPA"),
            a3_2.a("IS_UNDER_AGE_OF_GDPR_CONSENT"),
        )

        // The null arguments leave those slots unset. The a() result is turned into text with
        // toString before encoding.
        val bidderTokenBody = t9(
            null,
            null,
            appInfo,
            sdkInfo,
            deviceInfo,
            privacyInfo,
            regulationsInfo,
            saio,
            null
        ).a().toString()

        // NO_WRAP keeps the output on a single line with no line breaks. For example, the UTF-8
        // bytes of "ab" encode to YWI=.
        return Base64.encodeToString(bidderTokenBody.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
