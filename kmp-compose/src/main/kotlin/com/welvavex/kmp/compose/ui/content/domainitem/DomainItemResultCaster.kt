package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.errorLog

/**
 * Wraps a `suspend (String) -> Any?` function so that its result is returned
 * as a DomainItemResult, or null (logging an error) when the type does not match.
 */
internal class DomainItemResultCaster(private val func: suspend (String) -> Any?) {
    suspend fun cast(param: String): DomainItemResult? {
        val result = func(param)
        // A null result passes through as null without logging. Any other type that is not a
        // DomainItemResult is logged and mapped to null.
        if(result == null || result is DomainItemResult)
            return result as? DomainItemResult
        else {
            errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
            return null
        }
    }
}
