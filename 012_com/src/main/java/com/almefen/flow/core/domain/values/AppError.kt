package com.almefen.flow.core.domain.values

/**
 * Sealed, so every error type lives in this module and matches exhaustively.
 */
sealed interface AppError
