package app.vast

/**
 * Code and message are always present; value and details may be null.
 */
class Result2<T>(
    val code: Int,
    val message: String,
    val value: T?,
    val details: String?,
)
