package com.almefen.flow.core.data.utils

import java.net.SocketTimeoutException

/** The server refused an access token whose time ran out. */
fun isJwtExpiredError(throwable: Throwable): Boolean =
    throwable.causes().any { it.message.orEmpty().contains("jwt expired", ignoreCase = true) }

/** The server refused the e-mail and password (or an expired refresh token). */
fun isInvalidCredentialsError(throwable: Throwable): Boolean =
    throwable.causes().any {
        val message = it.message.orEmpty()
        message.contains("invalid_credentials", ignoreCase = true) ||
            message.contains("Invalid login credentials", ignoreCase = true)
    }

/** A connection or read that timed out at the socket. */
fun isSocketTimeoutError(throwable: Throwable): Boolean =
    throwable.causes().any { it is SocketTimeoutException || it::class.simpleName == "SocketTimeoutException" }

private fun Throwable.causes(): Sequence<Throwable> = generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }
