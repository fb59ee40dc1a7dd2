/*
 * Calls func with the entity type and narrows its untyped result, passing null through and
 * returning a DomainItemResult unchanged.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

private suspend fun createFunWithCastCoroutine(
    entityType: String,
    func: suspend (String) -> Any?
): DomainItemResult? {
    val result = func(entityType)

    // Any other type is logged with its class name, then mapped to null.
    return when (result) {
        null -> null
        is DomainItemResult -> result
        else -> {
            errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
            null
        }
    }
}
