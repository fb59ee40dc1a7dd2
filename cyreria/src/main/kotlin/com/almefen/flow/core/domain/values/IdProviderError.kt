/*
 * Lists identity provider failures as two data-free AppError singleton cases.
 */
package com.almefen.flow.core.domain.values

sealed interface IdProviderError : AppError {
    data object ClosedByUser : IdProviderError
    data object ProviderNotFound : IdProviderError
}
