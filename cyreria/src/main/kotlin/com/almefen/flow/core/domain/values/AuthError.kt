/*
 * Lists authentication failures as AppError cases, each a singleton object with no data attached.
 */
package com.almefen.flow.core.domain.values

sealed interface AuthError : AppError {
    data object UserNotLoggedIn : AuthError
    data object SessionExpired : AuthError
    data object InvalidCredentials : AuthError
    data object EmailNotConfirmed : AuthError
    data object UserNotFound : AuthError
}
