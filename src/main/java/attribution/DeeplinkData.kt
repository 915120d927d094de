package attribution

/** What a deep link asks the game to do. */
data class DeeplinkData(
    val action: String = "",
    val source: String = "",
    val target: String = "",
    val path: String = "",
    val data: String = "",
    val promoCode: String = ""
)
