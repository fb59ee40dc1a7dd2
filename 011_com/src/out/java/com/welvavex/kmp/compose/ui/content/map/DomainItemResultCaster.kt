/*
 * Wraps a suspending lookup and narrows its result to DomainItemResult, so callers receive either
 * that type or null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

class DomainItemResultCaster(private val func: suspend (String) -> Any?) {
    suspend fun cast(param: String): DomainItemResult? {
        // A null result passes straight through as null, without any logging.
        val res = func(param) ?: return null

        return if (res is DomainItemResult) {
            res
        } else {
            // Any other result type is logged along with the function, then dropped as null.
            errorLog("Unexpected type returned from function: ${res::class.simpleName} $func")
            null
        }
    }
}
