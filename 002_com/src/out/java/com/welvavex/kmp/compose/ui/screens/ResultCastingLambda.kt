package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

/**
 * A wrapper class that casts the result of a function to [DomainItemResult] type when invoked.
 *
 * @param func The suspending function to wrap.
 */
internal class ResultCastingLambda(private val func: suspend (String) -> Any?) :
    suspend (String) -> DomainItemResult? {
    /**
     * Invokes the wrapped function and casts the result to [DomainItemResult] if possible.
     *
     * @param p1 The input parameter for the function.
     * @return The result cast to [DomainItemResult], or null if the cast fails.
     */
    override suspend operator fun invoke(p1: String): DomainItemResult? {
        // The wrapped function runs again on every invoke; its result is never cached.
        return when (val result = func(p1)) {
            null -> null
            is DomainItemResult -> result
            else -> {
                // Any other type is logged with its class name and the wrapped function, then
                // returned as null, so callers only see DomainItemResult or null.
                errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
                null
            }
        }
    }
}
