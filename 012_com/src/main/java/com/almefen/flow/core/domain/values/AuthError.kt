package com.almefen.flow.core.domain.values

/**
 * Also an AppError, so generic error handling covers authentication failures too.
 */
sealed interface AuthError : AppError {
    data object UserNotLoggedIn : AuthError
}
