/*
 * Wraps any Throwable as an AppError.
 */
package com.almefen.flow.core.domain.values

data class UnknownError(val throwable: Throwable) : AppError {
    /**
     * Without a throwable message, uses the simple class name, or empty if there is none.
     */
    override val message: String
        get() = throwable.message ?: throwable::class.simpleName.orEmpty()

    constructor(message: String) : this(Throwable(message))
}
