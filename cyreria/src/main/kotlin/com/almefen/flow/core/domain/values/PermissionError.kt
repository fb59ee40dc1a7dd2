/*
 * Permission failures reported through AppError; denied audio is the only case.
 */
package com.almefen.flow.core.domain.values

sealed interface PermissionError : AppError {
    data object AudioPermissionDenied : PermissionError
}
