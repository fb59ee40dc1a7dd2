/*
 * Calls a suspending function that returns an untyped value and narrows the result to
 * DomainItemResult. Any other non-null type is logged and turned into null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

internal class GISFeatureItemViewModelCreateFunWithCast(
    private val func: suspend (String) -> Any?
) {
    suspend operator fun invoke(params: String): DomainItemResult? {
        val result = func.invoke(params)
        // Null passes through as null, so callers cannot tell "no result" from "wrong type".
        if (result == null || result is DomainItemResult) {
            return result as DomainItemResult?
        } else {
            errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
            return null
        }
    }
}
