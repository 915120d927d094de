// Stand-in for the Ogury ad SDK's profig (remote settings) response and its holder: the bidder
// token flag (d.a) and the OMID flag (f.a). The SDK's profig fetch would replace k9.b.
package com.ogury.ed.internal

class q9(val d: Flag = Flag(true), val f: Flag = Flag(true)) {
    class Flag(val a: Boolean)
}

object k9 {
    @JvmStatic
    var b: q9 = q9()
}
