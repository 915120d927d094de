// Stand-in for the OMID (Open Measurement) library bundled with the Ogury ad SDK: only its
// presence is checked.
package com.iab.omid.library.ogury

object Omid {
    /** The library's version. */
    val a: String = "1.0"
}
