/*
 * Turns an HTTP status code into a typed exception whose message reads "HTTP <code> <reason>".
 * fromStatusCode returns a shared singleton for eleven listed codes. Other codes become a
 * ClientError or ServerError by range, or Unknown otherwise. Every variant builds its message
 * through describe, which reads the same reason table.
 */
package com.chartboost.sdk.impl

internal sealed class HttpException(val statusCode: Int, message: String?) : Exception(message) {

    data object BadRequest : HttpException(400, describe(400))
    data object Unauthorized : HttpException(401, describe(401))
    data object Forbidden : HttpException(403, describe(403))
    data object NotFound : HttpException(404, describe(404))
    data object RequestTimeout : HttpException(408, describe(408))
    data object Conflict : HttpException(409, describe(409))
    data object TooManyRequests : HttpException(429, describe(429))
    data object InternalServerError : HttpException(500, describe(500))
    data object BadGateway : HttpException(502, describe(502))
    data object ServiceUnavailable : HttpException(503, describe(503))
    data object GatewayTimeout : HttpException(504, describe(504))

    /**
     * These carry codes that have no singleton. As data classes, two instances with the same
     * status compare equal.
     */
    data class ClientError(val status: Int) : HttpException(status, describe(status))
    data class ServerError(val status: Int) : HttpException(status, describe(status))

    data class Unknown(val status: Int) : HttpException(status, describe(status))

    companion object {
        /**
         * The keys here mirror the singleton cases in fromStatusCode, so both must be kept in
         * step.
         */
        private val statusMessages = mapOf(
            400 to "Bad Request",
            401 to "Unauthorized",
            403 to "Forbidden",
            404 to "Not Found",
            408 to "Request Timeout",
            409 to "Conflict",
            429 to "Too Many Requests",
            500 to "Internal Server Error",
            502 to "Bad Gateway",
            503 to "Service Unavailable",
            504 to "Gateway Timeout"
        )

        /**
         * A code missing from the table gets the word Unknown, so 418 gives "HTTP 418 Unknown"
         * even though it becomes a ClientError.
         */
        fun describe(httpStatus: Int): String = "HTTP $httpStatus ${statusMessages[httpStatus] ?: "Unknown"}"

        fun fromStatusCode(statusCode: Int): HttpException {
            // The first matching branch wins, so 404 hits NotFound before the 400..499 range,
            // while 418 falls to ClientError and 302 or -1 falls to Unknown.
            return when (statusCode) {
                400 -> BadRequest
                401 -> Unauthorized
                403 -> Forbidden
                404 -> NotFound
                408 -> RequestTimeout
                409 -> Conflict
                429 -> TooManyRequests
                500 -> InternalServerError
                502 -> BadGateway
                503 -> ServiceUnavailable
                504 -> GatewayTimeout

                in 400..499 -> ClientError(statusCode)
                in 500..599 -> ServerError(statusCode)

                else -> Unknown(statusCode)
            }
        }
    }
}
