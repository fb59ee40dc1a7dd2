package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

/**
 * Invokes the function and casts the result to [DomainItemResult].
 * @param inputId The id of the input item.
 * @return The result of the function casted to the specified type, or null if the result is null or not the expected type.
 */
internal suspend fun (suspend (String) -> Any?).castToDomainItemResult(
    inputId: String
): DomainItemResult? = when (val result = invoke(inputId)) {
    // A null result passes through unchanged without being logged.
    null -> null
    is DomainItemResult -> result
    else -> {
        // Any other result type is logged and dropped, so callers get the same null as for a
        // missing result.
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $this")
        null
    }
}
