/*
 * Calls a suspending function with the given string and narrows its untyped result to a
 * DomainItemResult or null.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

suspend fun createFunWithCast(
    func: suspend (String) -> Any?,
    value: String
): DomainItemResult? {
    val result = func(value)
    return when (result) {
        is DomainItemResult -> result
        null -> null
        else -> {
            // Other result types are logged instead of thrown, so callers see them as null.
            errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
            null
        }
    }
}
