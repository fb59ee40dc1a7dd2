/*
 * Lists network failures as seven AppError singletons; because the class is sealed, a when over
 * NetworkError needs no else branch.
 */
package com.almefen.flow.core.domain.values

sealed class NetworkError : AppError {
    data object NoInternet : NetworkError()
    data object Timeout : NetworkError()
    data object ServerError : NetworkError()
    data object NotFound : NetworkError()
    data object Unauthorized : NetworkError()
    data object BadRequest : NetworkError()
    data object UserAlreadyExists : NetworkError()
}
