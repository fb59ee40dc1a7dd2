package com.almefen.flow.core.domain.values

/**
 * Sealed, so every error type lives in this module and matches exhaustively.
 */
sealed interface AppError {
    /** A short description for logs and reports: the error's name unless it carries a cause. */
    val message: String
        get() = this::class.simpleName.orEmpty()
}
