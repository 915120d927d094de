/*
 * Holds an HTTP status code and message, an optional typed value and details.
 */
package app.vast

class HttpResult<T>(
    val code: Int,
    val message: String,
    val value: T?,
    val details: String?,
)
